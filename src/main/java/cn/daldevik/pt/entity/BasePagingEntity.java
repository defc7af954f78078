package cn.daldevik.pt.entity;

/**
 * 分页实体的基类
 */
public class BasePagingEntity {
}
