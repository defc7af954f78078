/*
 * Turns stored practice counters and the current clock into reminder rows in TrajectoryManagerDB.
 * Each row is keyed by a type string, and a TRAJECTORY_SHOW_MESSAGE broadcast goes out whenever a
 * row is inserted or re-armed. onReceive runs five checks in a fixed order: days since the
 * TRAJECTORY_DAY timestamp, the current season, the hour of day, the minutes of a single session,
 * and consecutive practice days. Welcome, tip and streak types are inserted only when no row of
 * that type exists, and session-length types fire when a value crosses a mark since the previous
 * call. Hour and season rows are refreshed in place once their stored time is old enough. State
 * lives in the CommonUtils system map, which supplies the counters and keeps the previous session
 * value, and in the database rows, whose type and created date decide whether a message repeats.
 */
package cn.daldevik.pt.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.daldevik.pt.db.TrajectoryManagerDB;
import cn.daldevik.pt.entity.TrajectoryEntity;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.DateConvertor;
import cn.daldevik.pt.utils.KeyConstants;
import cn.daldevik.pt.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrajectoryBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// getDataByDay, getDataBySeason and getDataByTime each parse values outside any try block.
		// A parse exception in one of them leaves onReceive and skips every check after it; only
		// the minute and continue checks catch their own exceptions.
		getDataByDay(context);
		getDataBySeason(context);
		getDataByTime(context);
		getDataByMinute(context);
		getDataByContinue(context);
	}

	/**
	 * Fires a session-length message when the stored single-session value crosses 30, 45 or 60
	 * minutes since the previous call. The value is read as milliseconds and truncated to whole
	 * minutes.
	 */
	private void getDataByMinute(Context mContext) {

		String countString = CommonUtils.getSysMap(mContext, KeyConstants.TRAJECTORY_SINGLE_COUNT, null);

		if (!Tools.isEmpty(countString)) {

			TrajectoryManagerDB manageDB = TrajectoryManagerDB.getInstance(mContext);

			try {
				long countInt = Integer.valueOf(CommonUtils.getSysMap(mContext, KeyConstants.TRAJECTORY_SINGLE_COUNT, "0"));

				// Example: 1,850,000 / 1000 / 60 = 30.8, which the int cast truncates to 30
				// minutes.
				int count = (int)((countInt / 1000f) / 60);

				long preCountInt = Integer.valueOf(CommonUtils.getSysMap(mContext, KeyConstants.TRAJECTORY_SINGLE_PRE_COUNT, "0"));

				int preCount = (int)((preCountInt / 1000f) / 60);

				// Each branch tests a crossing: the current value is at or above the mark and the
				// previous one is below it. Only the first matching branch runs, so a jump from 20
				// to 65 minutes in one call yields only the total30 message. No type lookup is
				// done, so the same type is inserted again whenever the value later crosses that
				// mark anew.
				if (count >= 30 && preCount < 30){

					String type = "total30";
					String content = "每次练声半个小时是最佳状态呢，可以尽情地歌唱了。";

                    manageDB.insert(new TrajectoryEntity(content, String.valueOf(System.currentTimeMillis()), type, "N"));

                    Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
                    mContext.sendBroadcast(intent);
				}else if (count >= 45 && preCount < 45){

					String type = "total45";
					String content = "嗓子如果不舒服，多喝点温水吧。。。。。。。。";

					manageDB.insert(new TrajectoryEntity(content, String.valueOf(System.currentTimeMillis()), type, "N"));

					Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
					mContext.sendBroadcast(intent);

				}else if (count >= 60 && preCount < 60){

					String type = "total60";
					String content = "嗓子是肉做的，练声时间不宜过长，合理使用科学的方法，注意不要用嗓过度哦。";

					manageDB.insert(new TrajectoryEntity(content, String.valueOf(System.currentTimeMillis()), type, "N"));

					Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
					mContext.sendBroadcast(intent);
				}

				// Saving the raw millisecond value makes the next call compare against this one.
				// If a parse above throws, this line is skipped and the old previous value stays.
				CommonUtils.putSysMap(mContext, KeyConstants.TRAJECTORY_SINGLE_PRE_COUNT, String.valueOf(countInt));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Inserts a streak message only when the stored consecutive-day count equals exactly 3, 7 or
	 * 10. Any other value, including counts between or past those marks, does nothing.
	 */
	private void getDataByContinue(Context mContext) {

		String continueCount = CommonUtils.getSysMap(mContext, KeyConstants.TRAJECTORY_CONTINUE_COUNT, null);

		if (!Tools.isEmpty(continueCount)) {

			try {
				TrajectoryManagerDB manageDB = TrajectoryManagerDB.getInstance(mContext);
				int day = Integer.valueOf(CommonUtils.getSysMap(mContext, KeyConstants.TRAJECTORY_CONTINUE_COUNT, "0"));

				switch (day){
					case 3:

						String type3 = "continuous3";
						String content3 = "你已经连续练习三天了，加油哦，有志者事竟成！";

						// The null lookup keeps each streak message to one row while that row
						// exists, so reaching 3 days a second time sends nothing.
						if (manageDB.getByType(type3) == null){

							manageDB.insert(new TrajectoryEntity(content3, String.valueOf(System.currentTimeMillis()), type3, "N"));

							Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
							mContext.sendBroadcast(intent);
						}

						break;

					case 7:

						String type7 = "continuous7";
						String content7 = "已经连续7天练声了，加油哦。";

						if (manageDB.getByType(type7) == null){

							manageDB.insert(new TrajectoryEntity(content7, String.valueOf(System.currentTimeMillis()), type7, "N"));

							Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
							mContext.sendBroadcast(intent);
						}

						break;

					case 10:

						String type10 = "continuous10";
						String content10 = "每天都有来练习，已经离不开我了吧。。。。";

						if (manageDB.getByType(type10) == null){

							manageDB.insert(new TrajectoryEntity(content10, String.valueOf(System.currentTimeMillis()), type10, "N"));

							Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
							mContext.sendBroadcast(intent);
						}

						break;
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		}

	}

	/**
	 * At hours 7, 10, 15 and 19, during minutes 0 through 15, inserts the reminder for that hour
	 * or re-arms its existing row. Other times do nothing.
	 */
	private void getDataByTime(Context mContext) {

		String timeString = DateConvertor.getHour(System.currentTimeMillis());

		// The getHour string is read with its first two characters as the hour and the next two as
		// the minute. A shorter string or non-digits throws here, with no catch in this method.
		int hour = Integer.valueOf(timeString.substring(0, 2));
		int minute = Integer.valueOf(timeString.substring(2, 4));

		TrajectoryManagerDB manageDB = TrajectoryManagerDB.getInstance(mContext);

		String type;
		String content;

		if (7 == hour){

			type = "am7";
			content = "不建议大家这么早练声，喉咙还处于充血状态呢，可以先来一组无音高弹唇。";

			// Example: a first check at 07:05 inserts am7. Another at 07:12 finds the row only 7
			// minutes old and does nothing. The next day at 07:05 the row is far older than the
			// limit, so it is updated and broadcast again.
			if (minute <= 15){

				TrajectoryEntity entity = manageDB.getByType(type);

				if (entity != null){

					// The created date must be a millisecond string like the one written by the
					// insert below, or Long.parseLong throws.
					long createdMillis = Long.parseLong(entity.getCreatedDate());
					long nowMillis = System.currentTimeMillis();

					// An existing row is re-armed only when getMillisBetween exceeds 15 * 60 * 1000 =
					// 900,000. Re-arming refreshes its date and resets status to "N".
					if (DateConvertor.getMillisBetween(createdMillis, nowMillis) > 15 * 60 * 1000){

						entity.setCreatedDate(String.valueOf(System.currentTimeMillis()));
						entity.setStatus("N");

						manageDB.update(entity);

						Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
						mContext.sendBroadcast(intent);
					}
				}else {

					manageDB.insert(new TrajectoryEntity(content, String.valueOf(System.currentTimeMillis()), type, "N"));

					Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
					mContext.sendBroadcast(intent);

				}
			}

		}else if (10 == hour){

			// Same insert-or-re-arm steps as the 7 o'clock block, with its own type key. The 15
			// and 19 o'clock blocks below repeat them as well.
			type = "am10";
			content = "亲，现在是最佳的练声时间，尽情地唱吧。";

			if (minute <= 15){

				TrajectoryEntity entity = manageDB.getByType(type);

				if (entity != null){

					long createdMillis = Long.parseLong(entity.getCreatedDate());
					long nowMillis = System.currentTimeMillis();

					if (DateConvertor.getMillisBetween(createdMillis, nowMillis) > 15 * 60 * 1000){

						entity.setCreatedDate(String.valueOf(System.currentTimeMillis()));
						entity.setStatus("N");

						manageDB.update(entity);

						Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
						mContext.sendBroadcast(intent);
					}
				}else {

					manageDB.insert(new TrajectoryEntity(content, String.valueOf(System.currentTimeMillis()), type, "N"));

					Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
					mContext.sendBroadcast(intent);

				}
			}

		}else if (15 == hour){

			type = "pm15";
			content = "午觉睡好了吗，现在是不错的练声时间哦，加油吧。";

			if (minute <= 15){

				TrajectoryEntity entity = manageDB.getByType(type);

				if (entity != null){

					long createdMillis = Long.parseLong(entity.getCreatedDate());
					long nowMillis = System.currentTimeMillis();

					if (DateConvertor.getMillisBetween(createdMillis, nowMillis) > 15 * 60 * 1000){

						entity.setCreatedDate(String.valueOf(System.currentTimeMillis()));
						entity.setStatus("N");

						manageDB.update(entity);

						Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
						mContext.sendBroadcast(intent);
					}
				}else {

					manageDB.insert(new TrajectoryEntity(content, String.valueOf(System.currentTimeMillis()), type, "N"));

					Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
					mContext.sendBroadcast(intent);
				}
			}

		}else if (19 == hour){

			type = "pm19";
			content = "如果白天没有用嗓过度的话，现在可是练声的理想时间呢。";

			if (minute <= 15){

				TrajectoryEntity entity = manageDB.getByType(type);

				if (entity != null){

					long createdMillis = Long.parseLong(entity.getCreatedDate());
					long nowMillis = System.currentTimeMillis();

					if (DateConvertor.getMillisBetween(createdMillis, nowMillis) > 15 * 60 * 1000){

						entity.setCreatedDate(String.valueOf(System.currentTimeMillis()));
						entity.setStatus("N");

						manageDB.update(entity);

						Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
						mContext.sendBroadcast(intent);
					}
				}else {

					manageDB.insert(new TrajectoryEntity(content, String.valueOf(System.currentTimeMillis()), type, "N"));

					Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
					mContext.sendBroadcast(intent);

				}
			}

		}
	}

	/**
	 * Builds template entities from two parallel lists. types must be at least as long as contents.
	 * The empty creation time is never stored, because getDataFor stamps the current time on
	 * insert.
	 */
	private List<TrajectoryEntity> getEntities(List<String> contents, List<String> types){

		List<TrajectoryEntity> entities = new ArrayList<>();

		// Every entity gets status "N". The loop runs over contents only, so any types beyond its
		// length are ignored.
		for (int i = 0; i < contents.size(); i++){

			String content = contents.get(i);
			String creatTime = "";
			String type = types.get(i);
			String status = "N";
			TrajectoryEntity entity = new TrajectoryEntity(content, creatTime, type, status);

			entities.add(entity);
		}

		return entities;
	}

	/**
	 * Emits welcome and tip messages based on whole days elapsed since the millisecond timestamp
	 * stored under TRAJECTORY_DAY. Nothing happens while that value is empty.
	 */
	private void getDataByDay(Context mContext) {

		String dayString = CommonUtils.getSysMap(mContext, KeyConstants.TRAJECTORY_DAY, null);

		if (!Tools.isEmpty(dayString)){

			List<String> welcomes = new ArrayList<>();

			welcomes.add("欢迎使用练声app，登录可将自己的练习记录存储云端哦。");
			welcomes.add("有录音的习惯吗，可以把现在的录音跟开始使用的时候做个比较。");
			welcomes.add("上声乐课的时候可以用我们的录音功能哦。");
			welcomes.add("安卓的小伙伴们，可以尝试着用自己的录音设定为彩铃啊，高大上吧。。。。");
			welcomes.add("一直保持练声，真棒，可以听一下最开始录过的声音，是不是进步好大呀？");

			List<String> welcomeTypes = new ArrayList<>();
			welcomeTypes.add("download1");
			welcomeTypes.add("download2");
			welcomeTypes.add("download4");
			welcomeTypes.add("download7");
			welcomeTypes.add("download14");

			List<String> tips = new ArrayList<>();
			tips.add("适量喝水，保持体内水的平衡可以充分地滋润声带，避免饮用酒精和咖啡等刺激性饮品。");
			tips.add("一旦觉得嗓子有些沙哑可以在水中放一颗胖大海，来养护嗓子，喝热水不要喝太烫的。");
			tips.add("饮食要注意,尽量吃清淡的食物，不吃或少吃刺激性食物，以免对嗓子造成机械性损伤。");
			tips.add("不要吸烟，也尽可能远离吸烟的人免受被动吸烟之苦。");
			tips.add("不留恋夜店等室内空气浑浊的社交场所，杜绝熬夜等不良生活习惯，保证充足的睡眠，避免咽喉疾病的发生。");
			tips.add("养成良好的漱口习惯，淡盐水漱口还可以减少咽喉炎及上呼吸道感染引起的炎症。 ");
			tips.add("养成良好的锻炼习惯，通过有氧运动来提高身体体质，增加抵抗疾病的能力，避免咽喉疾病的发生。");
			tips.add("哼鸣的时候要向小孩子撒娇一样，声音要集中，点要小，你唱准了吗？");
			tips.add("换气要饱满，和游泳时候换气一样，试试吧！");
			tips.add("低音也要挂着位置来演唱，千万不要压喉头哦。。。。");
			tips.add("声音要自然，放松，流动，要走在气息上。。。。。");
			tips.add("可以把自己唱的录音分享出来哟，希望你越来越有进步。。。。。。");
			tips.add("哈哈，唱好歌曲练好气，今天你吐“咝”了吗？");
			tips.add("“狗喘气”也是练习气息的最佳方法，注意要均匀哦，慢慢开始吧。");
			tips.add("作为一名歌者，我们既是乐器又是乐器的演奏者，我们的乐器分别由（头 鼻 口 喉 胸 腹）腔组成，大家要清楚哦，所以只有站直了，我们的乐器才是最佳状态");
			tips.add("弹唇练习嘴巴一定要放松，开始不要怕到处喷口水哦。");
			tips.add("咬字要注意字头和归韵哦，怎么样，够专业吧。");
			tips.add("找不到感觉唱歌不要紧，你会哭吗？对了，哭着唱。。。。。。");

			List<String> tipTypes = new ArrayList<>();
			tipTypes.add("separate1");
			tipTypes.add("separate2");
			tipTypes.add("separate3");
			tipTypes.add("separate4");
			tipTypes.add("separate5");
			tipTypes.add("separate6");
			tipTypes.add("separate7");
			tipTypes.add("separate8");
			tipTypes.add("separate9");
			tipTypes.add("separate10");
			tipTypes.add("separate11");
			tipTypes.add("separate12");
			tipTypes.add("separate13");
			tipTypes.add("separate14");
			tipTypes.add("separate15");
			tipTypes.add("separate16");
			tipTypes.add("separate17");
			tipTypes.add("separate18");

			// The value must be a millisecond number. Long.valueOf sits before the try block, so a
			// non-numeric value throws out of this method.
			String timeString = CommonUtils.getSysMap(mContext, KeyConstants.TRAJECTORY_DAY);
			long time1 = Long.valueOf(timeString);
			long time2 = System.currentTimeMillis();
			Date d1 = DateConvertor.getDate(time1);
			Date d2 = DateConvertor.getDate(time2);

            try {

                int day = DateConvertor.daysBetween(d1, d2);

                // day + 1 turns elapsed days into a 1-based day number. Days 1, 2, 4, 7 and 14
                // ensure the first 1 to 5 welcomes. Because getDataFor inserts only missing types,
                // a receiver that did not run on day 2 inserts download2 and download4 together on
                // day 4. Other day numbers add no welcome.
                switch (day + 1){

                        case 1:
                            getDataFor(getEntities(welcomes, welcomeTypes), 1, mContext);
                            break;

                        case 2:
                            getDataFor(getEntities(welcomes, welcomeTypes), 2, mContext);
                            break;

                        case 4:
                            getDataFor(getEntities(welcomes, welcomeTypes), 3, mContext);
                            break;

                        case 7:
                            getDataFor(getEntities(welcomes, welcomeTypes), 4, mContext);
                            break;

                        case 14:
                            getDataFor(getEntities(welcomes, welcomeTypes), 5, mContext);
                            break;
                    }

                    // one more tip becomes available every two days
                    int index = day / 2;

                    if (index < tips.size()){

                        getDataFor(getEntities(tips, tipTypes), index + 1, mContext);
                    }


            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

    /**
     * Ensures that the first count entries exist by type. Each missing one is inserted with the
     * current time in place of the template's empty creation time, and one broadcast is sent per
     * insert, so a single call can broadcast several times. count must not exceed the list size or
     * get(i) throws; the callers pass at most 5 welcomes and at most 18 tips.
     */
    private void getDataFor(List<TrajectoryEntity> entities, int count, Context mContext) {

        TrajectoryManagerDB manageDB = TrajectoryManagerDB.getInstance(mContext);

        for (int i = 0; i < count; i++){

            String type = entities.get(i).getType();

            TrajectoryEntity entity = manageDB.getByType(type);

            if (entity == null){

                manageDB.insert(new TrajectoryEntity(entities.get(i).getContent(), String.valueOf(System.currentTimeMillis()), entities.get(i).getType(), entities.get(i).getStatus()));

                Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
                mContext.sendBroadcast(intent);
            }
        }
    }

	/**
	 * Keeps one reminder row for the season string returned by DateConvertor.getSeason, inserting
	 * it or re-arming it at most once a day. Spring and autumn share the season春秋 type, and any
	 * other string does nothing.
	 */
	private void getDataBySeason(Context mContext) {

		TrajectoryManagerDB manageDB = TrajectoryManagerDB.getInstance(mContext);

		String season = DateConvertor.getSeason();

		String type;
		String content;

		if ("立夏".equals(season)){

			content = "天气炎热，记得多喝温水哦，不但可以补水更重要的是对嗓子好呢。。。。。";
			type = "season夏";

			TrajectoryEntity entity = manageDB.getByType(type);

			if (entity != null){

				// This method has no try block, so a non-numeric created date throws out of
				// onReceive before the time, minute and continue checks run.
				long createdMillis = Long.parseLong(entity.getCreatedDate());
				long nowMillis = System.currentTimeMillis();

				// 24 * 60 * 60 * 1000 = 86,400,000, which still fits in int. The row is re-armed
				// only when getMillisBetween exceeds it.
				if (DateConvertor.getMillisBetween(createdMillis, nowMillis) > 24 * 60 * 60 * 1000){

					entity.setCreatedDate(String.valueOf(System.currentTimeMillis()));
					entity.setStatus("N");

					manageDB.update(entity);

					Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
					mContext.sendBroadcast(intent);
				}
			}else {

				manageDB.insert(new TrajectoryEntity(content, String.valueOf(System.currentTimeMillis()), type, "N"));

				Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
				mContext.sendBroadcast(intent);

			}

		}else if ("立春".equals(season) || "立秋".equals(season)){

			// Both seasons matched above write and refresh the same row. Moving from one of these
			// seasons to the other therefore re-arms only after a day has passed, and no second
			// row is created.
			content = "春秋气候干燥，记得多喝温水，嗓子棒棒哒。";
			type = "season春秋";

			TrajectoryEntity entity = manageDB.getByType(type);

			if (entity != null){

				long createdMillis = Long.parseLong(entity.getCreatedDate());
				long nowMillis = System.currentTimeMillis();

				if (DateConvertor.getMillisBetween(createdMillis, nowMillis) > 24 * 60 * 60 * 1000){

					entity.setCreatedDate(String.valueOf(System.currentTimeMillis()));
					entity.setStatus("N");

					manageDB.update(entity);

					Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
					mContext.sendBroadcast(intent);
				}
			}else {

				manageDB.insert(new TrajectoryEntity(content, String.valueOf(System.currentTimeMillis()), type, "N"));

				Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
				mContext.sendBroadcast(intent);

			}

		}else if ("冬至".equals(season)){

			// Same insert-or-re-arm steps as the summer block, with the season冬 type and the same
			// one-day limit.
			content = "天气寒冷，喝点热水来取暖吧，更重要的是对嗓子好哦。";
			type = "season冬";

			TrajectoryEntity entity = manageDB.getByType(type);

			if (entity != null){

				long createdMillis = Long.parseLong(entity.getCreatedDate());
				long nowMillis = System.currentTimeMillis();

				if (DateConvertor.getMillisBetween(createdMillis, nowMillis) > 24 * 60 * 60 * 1000){

					entity.setCreatedDate(String.valueOf(System.currentTimeMillis()));
					entity.setStatus("N");

					manageDB.update(entity);

					Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
					mContext.sendBroadcast(intent);
				}
			}else {

				manageDB.insert(new TrajectoryEntity(content, String.valueOf(System.currentTimeMillis()), type, "N"));

				Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
				mContext.sendBroadcast(intent);
			}
		}

	}
}
