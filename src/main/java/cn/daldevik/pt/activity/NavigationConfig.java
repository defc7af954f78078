/*
 * Kept at runtime and allowed only on types, so reflection can read it from an activity class to
 * configure its top navigation bar; ids default to -1 and strings to empty.
 */
package cn.daldevik.pt.activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 配置顶部导航栏信息的注解
 */
@Retention(RetentionPolicy.RUNTIME)  
@Target(ElementType.TYPE)
public @interface NavigationConfig {
	int titleId() default  -1;//标题id
	String titleValue() default "";//标题值
	int title2Id() default  -1;//标题2id
	String title2Value() default "";//标题2值
	int title3Id() default  -1;//标题3id
	String title3Value() default "";//标题3值
	
	int leftIconId() default  -1;//左边图标id
	boolean isShow() default true;//顶部导航栏共用布局是否显示
	String mask() default "";//面具的id
}
