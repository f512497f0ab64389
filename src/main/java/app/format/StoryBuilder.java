/*
 * Builds photo stories from a gallery's image list and stores them through HideDBManager.
 * refreshStories drives each run: on the first call of a new local date it rebuilds the
 * year-ago-today story, and when their own weekly stamps allow it, it runs the time-based builders
 * on the highlight images and the address-based builders on the list getNonStoryAddressImages
 * returns. Each add builder skips images with a positive hide state, buckets the rest by a time
 * window, weekday, holiday, trip, season or place, and passes every bucket to addStory with a
 * StoryType number. addStory trims a bucket to at most 30 images, picks a cover not yet in the
 * shared used-cover list, and puts a Story with its images into the shared result map, which is
 * then saved for the whole category. Several builders stop at the first image older than their
 * window or treat the last entry as the oldest, so they rely on input ordered newest first.
 */
package app.format;

import static java.util.Calendar.DATE;
import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.DAY_OF_WEEK;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MILLISECOND;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.SECOND;
import static java.util.Calendar.YEAR;

import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.story.entity.Story;

import app.util.AppHolder;
import app.util.ListUtil;

import app.common.AppConfig;
import app.common.DateFormatter;
import app.common.DateFormatter2;
import app.common.GallerySettings;

import app.data.HideDBManager;

import app.event.EmptyEventT;
import app.event.MainThreadEventBus;

import app.ids.StringRes;

import app.prefs.StorySp;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StoryBuilder {

    /**
     * Lazily created shared instance, filled by getInstance on first call; the class holds no
     * other state, so every builder works only on the lists passed to it.
     */
    private static StoryBuilder instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private StoryBuilder() {
    }

    // 五个月前与六个月前的那个月，按工作日 / 周末分组
    private void addWeekdayMonthStories(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        // Month windows start on day 1 at 00:00:00. Run in July, monthEnd, monthStart and previousMonthStart are
        // 1 February, 1 January and 1 December, so the two windows are January and the December
        // before it. The local Calendar named instance shadows the singleton field.
        Date todayDate = new Date();
        // Weekend means Calendar.SUNDAY or SATURDAY, and every other day counts as a weekday. Both
        // windows are open at each end, so an image taken exactly at a window's start instant
        // falls in neither, and since the windows do not overlap, each image lands in at most one
        // of the four lists.
        Calendar instance = Calendar.getInstance();
        instance.setTime(todayDate);
        instance.add(MONTH, -(4 + 1));
        instance.set(DATE, 1);

        instance.set(HOUR_OF_DAY, 0);
        instance.set(MINUTE, 0);
        instance.set(SECOND, 0);
        long monthEnd = instance.getTimeInMillis();
        instance.add(MONTH, -1);
        long monthStart = instance.getTimeInMillis();
        instance.add(MONTH, -1);
        long previousMonthStart = instance.getTimeInMillis();
        List<ImageEntity> weekdays = new ArrayList<>();
        List<ImageEntity> weekends = new ArrayList<>();
        List<ImageEntity> previousWeekdays = new ArrayList<>();
        List<ImageEntity> previousWeekends = new ArrayList<>();
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getHideState() > 0) {
                continue;
            }
            long time = imageEntity.getDateTaken();
            if (monthStart < time && time < monthEnd) {
                instance.setTimeInMillis(time);
                int dayOfWeek = instance.get(DAY_OF_WEEK);
                // DAY_OF_WEEK is 1 for Sunday and 7 for Saturday, so the <= and >= tests match
                // exactly those two days.
                if (dayOfWeek <= Calendar.SUNDAY || dayOfWeek >= Calendar.SATURDAY) {
                    weekends.add(imageEntity);
                } else {
                    weekdays.add(imageEntity);
                }
            }
            if (previousMonthStart < time && time < monthStart) {
                instance.setTimeInMillis(time);
                int dayOfWeek = instance.get(DAY_OF_WEEK);
                if (dayOfWeek <= Calendar.SUNDAY || dayOfWeek >= Calendar.SATURDAY) {
                    previousWeekends.add(imageEntity);
                } else {
                    previousWeekdays.add(imageEntity);
                }
            }
        }
        // Empty lists are skipped here; addStory still drops any list under 3 images.
        if (!weekdays.isEmpty()) {
            addStory(weekdays, mapRenderResults, mAddedPayloads, StoryType.MONTH_WEEKDAYS);
        }
        if (!weekends.isEmpty()) {
            addStory(weekends, mapRenderResults, mAddedPayloads, StoryType.MONTH_WEEKENDS);
        }
        if (!previousWeekdays.isEmpty()) {
            addStory(previousWeekdays, mapRenderResults, mAddedPayloads, StoryType.PREVIOUS_MONTH_WEEKDAYS);
        }
        if (!previousWeekends.isEmpty()) {
            addStory(previousWeekends, mapRenderResults, mAddedPayloads, StoryType.PREVIOUS_MONTH_WEEKENDS);
        }
    }

    /**
     * Takes the first image of every group as a fixed sample, then fills up to 30 with the groups'
     * other images chosen at random, and returns the result newest first. For 5 day groups of 10
     * images, the 5 first images plus 25 of the 45 shuffled others give 30; with more than 30
     * groups every first image is kept, so the result can exceed 30.
     */
    private List<ImageEntity> collectSampleImages(List<ImageGroupEntity> mainList) {
        List<ImageEntity> samples = new ArrayList<>();
        List<ImageEntity> others = new ArrayList<>();
        for (int i = 0; i < mainList.size(); i++) {
            ImageGroupEntity imageGroupEntity = mainList.get(i);
            List<ImageEntity> images = imageGroupEntity.getImages();
            if (!images.isEmpty()) {
                ImageEntity imageEntity = images.get(0);
                samples.add(imageEntity);
            }
            // Everything after a group's first image goes into the random pool.
            others.addAll(images.subList(1, images.size()));
        }
        Collections.shuffle(others);
        for (ImageEntity other : others) {
            if (samples.size() >= 30) {
                break;
            }
            samples.add(other);
        }
        // Newest first, so addStory reads the story's end and start times from the two ends of the
        // list.
        Collections.sort(samples, (first, second) -> Long.compare(second.getDateTaken(), first.getDateTaken()));
        return samples;
    }

    /**
     * Splits a newest-first list into clusters: a cluster starts at its newest image and takes
     * older ones until an image is more than 7,776,000,000 ms (90 days) older than that start,
     * which opens the next cluster. Example: images 0, 30 and 95 days before the newest form a
     * cluster of two, which is not stored, and the 95-day image starts a new one.
     */
    private void clusterImagesByTime(Calendar instance, List<ImageEntity> renderPayloads, Map<Long, ImageGroupEntity> map) {
        ImageGroupEntity imageGroupEntity = null;
        long groupStart = 0;
        HashMap<Integer, Long> startByYear = new HashMap<>();
        for (ImageEntity imageEntity : renderPayloads) {
            long time = imageEntity.getDateTaken();
            if (imageGroupEntity == null || groupStart == 0 || groupStart - time > 7776000000L) {//3 个月
                // Only clusters of at least 3 images count, and startByYear keeps one per calendar
                // year. With newest-first input, a later cluster of the same year is older and
                // replaces the earlier one in map. startByYear is local, so this holds per span, not
                // across the four spans that share map.
                if (imageGroupEntity != null && imageGroupEntity.getImages().size() >= 3) {
                    // The cluster's name holds its start millis, parsed back to key the map and to
                    // find the cluster's calendar year.
                    long clusterStart = Long.parseLong(imageGroupEntity.getName());
                    instance.setTimeInMillis(clusterStart);
                    int year = instance.get(YEAR);
                    Long previousStart = startByYear.get(year);
                    if (previousStart != null && previousStart > 0) {
                        map.remove(previousStart);
                    }
                    startByYear.put(year, clusterStart);
                    map.put(clusterStart, imageGroupEntity);
                }
                imageGroupEntity = new ImageGroupEntity();
                imageGroupEntity.setName(String.valueOf(time));
                groupStart = time;
            }
            imageGroupEntity.getImages().add(imageEntity);
        }
        // Clusters are stored only when the next one opens, so the last one is stored here with
        // the same size and per-year checks.
        if (imageGroupEntity != null && imageGroupEntity.getImages().size() >= 3) {
            long clusterStart = Long.parseLong(imageGroupEntity.getName());
            instance.setTimeInMillis(clusterStart);
            int year = instance.get(YEAR);
            Long previousStart = startByYear.get(year);
            if (previousStart != null && previousStart > 0) {
                map.remove(previousStart);
            }
            startByYear.put(year, clusterStart);
            map.put(clusterStart, imageGroupEntity);
        }
    }

    // 季节
    private void addClusterStories(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        // The cutoff is 1 January of the previous year at 00:00:00, so the scan covers last year
        // and this year up to now. MemoryUtils.getSpanIndex picks one of four spans from the
        // image's 0-based month and whether its latitude is positive; any index other than 1 to 4
        // drops the image.
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        instance.set(MONTH, 0);
        instance.set(DAY_OF_MONTH, 1);

        instance.set(HOUR_OF_DAY, 0);
        instance.set(MINUTE, 0);
        instance.set(SECOND, 0);
        instance.add(YEAR, -1);
        long millis = instance.getTimeInMillis();
        List<ImageEntity> span1 = new ArrayList<>();
        List<ImageEntity> span2 = new ArrayList<>();
        List<ImageEntity> span3 = new ArrayList<>();
        List<ImageEntity> span4 = new ArrayList<>();
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getHideState() > 0) {
                continue;
            }
            long time = imageEntity.getDateTaken();
            // With newest-first input the first image older than the cutoff ends the scan; hidden
            // images are skipped before this test and never stop it.
            if (time < millis) {
                break;
            }
            instance.setTimeInMillis(time);
            int spanIndex = MemoryUtils.getSpanIndex(instance.get(MONTH), imageEntity.getLatitude() > 0.0d);
            if (spanIndex == 1) {
                span1.add(imageEntity);
            } else if (spanIndex == 2) {
                span2.add(imageEntity);
            } else if (spanIndex == 3) {
                span3.add(imageEntity);
            } else if (spanIndex == 4) {
                span4.add(imageEntity);
            }
        }
        // clusterImagesByTime reuses the Calendar as scratch space; its time is not read here
        // afterwards.
        HashMap<Long, ImageGroupEntity> clusters = new HashMap<>();
        clusterImagesByTime(instance, span1, clusters);
        clusterImagesByTime(instance, span2, clusters);
        clusterImagesByTime(instance, span3, clusters);
        clusterImagesByTime(instance, span4, clusters);
        List<Long> groupStarts = new ArrayList<>(clusters.keySet());
        // Newest cluster first, so the newest clusters get the lowest season types; once the
        // counter passes SEASON_END the remaining clusters are dropped.
        Collections.sort(groupStarts, (first, second) -> Long.compare(second, first));
        int i = StoryType.SEASON_START - 1;
        for (Long groupStart : groupStarts) {
            i++;
            if (i > StoryType.SEASON_END) {
                return;
            }
            ImageGroupEntity imageGroupEntity = clusters.get(groupStart);
            if (imageGroupEntity != null) {
                addStory(imageGroupEntity.getImages(), mapRenderResults, mAddedPayloads, i);
            }
        }
    }

    /**
     * Images on days DateFormatter2.isHoliday accepts are split by isMainHoliday into two buckets,
     * each giving at most one story. There is no time window, so holidays of every year are
     * pooled, and addStory samples 30 at random from a larger bucket.
     */
    private void addHolidayStories(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        List<ImageEntity> mainHolidays = new ArrayList<>();
        List<ImageEntity> otherHolidays = new ArrayList<>();
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getHideState() > 0 || !DateFormatter2.isHoliday(imageEntity.getDateTaken())) {
                continue;
            }
            if (DateFormatter2.isMainHoliday(imageEntity.getDateTaken())) {
                mainHolidays.add(imageEntity);
            } else {
                otherHolidays.add(imageEntity);
            }
        }
        if (!mainHolidays.isEmpty()) {
            addStory(mainHolidays, mapRenderResults, mAddedPayloads, StoryType.HOLIDAY_MAIN);
        }
        if (!otherHolidays.isEmpty()) {
            addStory(otherHolidays, mapRenderResults, mAddedPayloads, StoryType.HOLIDAY_OTHER);
        }
    }

    // 连续多天的旅行
    private void addDailyStories(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        // Each image's local date is formatted as yyyy-MM-dd and parsed back to that day's
        // midnight, so subtracting two midnights gives the day gap. A run of consecutive days is
        // built one day group at a time; a gap of more than one day, or a run that already has 9
        // day changes, ends it. A run of at least two days becomes a trip if its sample has 20 or
        // more images and isUniqueGroup accepts it.
        SimpleDateFormat sdfLogical = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        List<ImageGroupEntity> tripGroups = new ArrayList<>();
        List<ImageGroupEntity> dayGroups = new ArrayList<>();
        ImageGroupEntity imageGroupEntity = new ImageGroupEntity();
        // Index into the finished trip list when types are assigned at the end.
        int i = 0;
        // Midnight of the previous image's day; 0 means no image has been seen yet.
        long timestamp = 0;
        String preDayStr = null;   // 之前image的天key
        // Day changes in the current run, so temp > 0 means the run spans at least two days.
        int temp = 0;             // 计数器
        for (ImageEntity imageEntity : renderPayloads) {
            long imageTimestamp = 0;
            if (imageEntity.getHideState() > 0) {
                continue;
            }
            if (timestamp == 0) {
                preDayStr = sdfLogical.format(imageEntity.getDateTaken());
                Date preDayDate = null;
                try {
                    preDayDate = sdfLogical.parse(preDayStr);
                } catch (Exception ignored) {
                }
                if (preDayDate != null) {
                    timestamp = preDayDate.getTime();
                }
                imageGroupEntity.setName(preDayStr);
                imageGroupEntity.getImages().add(imageEntity);
            } else {
                String thisDayStr = sdfLogical.format(imageEntity.getDateTaken());
                Date thisDayDate = null;
                try {
                    thisDayDate = sdfLogical.parse(thisDayStr);
                } catch (ParseException ignored) {
                }
                if (thisDayDate != null) {
                    imageTimestamp = thisDayDate.getTime();

                }
                //timestamp - imageTimestamp: 曾经的image时间 - 这个image时间;   <= 1天 = 86400000
                if (timestamp - imageTimestamp <= 86400000L && temp < 9) { //9 天
                    // Example: images on 3 March, 3 March, 2 March and 27 February. The second
                    // joins the 3 March group; 2 March is one day back, so that group goes into
                    // dayGroups and temp becomes 1; 27 February is three days back, so the two-day
                    // run is sampled as a trip candidate and a new run starts. Once temp is 9, the
                    // next image ends the run even when it falls on the current group's day.
                    if (thisDayStr.equals(preDayStr)) {
                        imageGroupEntity.getImages().add(imageEntity);
                    } else {
                        dayGroups.add(imageGroupEntity);
                        temp++;

                        imageGroupEntity = new ImageGroupEntity();
                        imageGroupEntity.setName(thisDayStr);
                        imageGroupEntity.getImages().add(imageEntity);
                    }
                } else {
                    // A single-day run (temp == 0) is discarded without sampling.
                    if (temp > 0) {
                        dayGroups.add(imageGroupEntity);
                        List<ImageEntity> samples = collectSampleImages(dayGroups);
                        // A run has at most 10 day groups, so its sample has at most 30 images;
                        // runs with fewer than 20 images in total never qualify.
                        if (samples.size() >= 20 && isUniqueGroup(tripGroups, samples)) {
                            ImageGroupEntity tripGroup = new ImageGroupEntity();
                            tripGroup.setName(buildGroupName(samples));
                            tripGroup.getImages().addAll(samples);
                            tripGroups.add(tripGroup);
                        }
                    }
                    // collectSampleImages returned new lists, so clearing dayGroups in place
                    // leaves the saved trip intact.
                    dayGroups.clear();
                    imageGroupEntity = new ImageGroupEntity();
                    imageGroupEntity.setName(thisDayStr);
                    imageGroupEntity.getImages().add(imageEntity);
                    temp = 0;
                }
                // Both markers move to this image, so the next gap is measured from it, not from
                // the start of the run.
                preDayStr = thisDayStr;
                timestamp = imageTimestamp;
            }
        }
        // A run is closed only when a later image breaks it, so the run still open after the loop
        // is checked here the same way.
        if (temp > 0) {
            dayGroups.add(imageGroupEntity);
            List<ImageEntity> samples = collectSampleImages(dayGroups);
            if (samples.size() >= 20 && isUniqueGroup(tripGroups, samples)) {
                ImageGroupEntity lastTripGroup = new ImageGroupEntity();
                lastTripGroup.setName(buildGroupName(samples));
                lastTripGroup.getImages().addAll(samples);
                tripGroups.add(lastTripGroup);
            }
        }
        // Trips get types from TRIP_START in the order they were found, which is newest first for
        // newest-first input; trips beyond TRIP_END are dropped.
        while (i < tripGroups.size()) {
            int type = StoryType.TRIP_START + i;
            if (type > StoryType.TRIP_END) {
                return;
            }
            addStory(tripGroups.get(i).getImages(), mapRenderResults, mAddedPayloads, type);
            i++;
        }
    }

    // 周一到周五，每天一个故事
    private void addWeekdayStories(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        // Cutoffs are counted back from the current instant, not from a day or month start. Each
        // weekday has its own cutoff and no lower bound: Mondays older than four months, Tuesdays
        // older than five, Wednesdays older than seven, Thursdays older than two and Fridays older
        // than three. Every older image on that weekday qualifies, and addStory samples 30 at
        // random from a large list.
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, -2);
        long twoMonthsAgo = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long threeMonthsAgo = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long fourMonthsAgo = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long fiveMonthsAgo = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -2);
        long sevenMonthsAgo = calendar.getTimeInMillis();
        List<ImageEntity> mondays = new ArrayList<>();
        List<ImageEntity> tuesdays = new ArrayList<>();
        List<ImageEntity> wednesdays = new ArrayList<>();
        List<ImageEntity> thursdays = new ArrayList<>();
        List<ImageEntity> fridays = new ArrayList<>();
        List<List<ImageEntity>> weekdayLists = new ArrayList<>();
        weekdayLists.add(mondays);
        weekdayLists.add(tuesdays);
        weekdayLists.add(wednesdays);
        weekdayLists.add(thursdays);
        weekdayLists.add(fridays);
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getHideState() > 0) {
                continue;
            }
            long time = imageEntity.getDateTaken();
            calendar.setTimeInMillis(time);
            int dayOfWeek = calendar.get(DAY_OF_WEEK);
            if (time < fourMonthsAgo && dayOfWeek == Calendar.MONDAY) {
                mondays.add(imageEntity);
            } else if (time < fiveMonthsAgo && dayOfWeek == Calendar.TUESDAY) {
                tuesdays.add(imageEntity);
            } else if (time < sevenMonthsAgo && dayOfWeek == Calendar.WEDNESDAY) {
                wednesdays.add(imageEntity);
            } else if (time < twoMonthsAgo && dayOfWeek == Calendar.THURSDAY) {
                thursdays.add(imageEntity);
            } else if (time < threeMonthsAgo && dayOfWeek == Calendar.FRIDAY) {
                fridays.add(imageEntity);
            }
        }
        // Types run from WEEKDAY_START in Monday-to-Friday order; a small or empty list still uses
        // its type number and is dropped inside addStory.
        int type = StoryType.WEEKDAY_START - 1;
        for (List<ImageEntity> dayList : weekdayLists) {
            type++;
            addStory(dayList, mapRenderResults, mAddedPayloads, type);
        }

    }

    // 往年的几个整月
    private void addMonthlyStories(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        // Run on 15 July, the boundaries are 1 May and 1 April of this year, 1 July, 1 June, 1 May
        // and 1 April of last year, and 1 July, 1 June and 1 May of the year before. The six
        // buckets are then April this year, June, May and April last year, and June and May two
        // years ago, each open at both ends.
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        instance.add(MONTH, -(1 + 1));
        instance.set(DATE, 1);
        //set zero
        instance.set(HOUR_OF_DAY, 0);
        instance.set(MINUTE, 0);
        instance.set(SECOND, 0);
        long twoMonthsAgo = instance.getTimeInMillis();
        instance.add(MONTH, -1);
        long threeMonthsAgo = instance.getTimeInMillis();
        instance.add(MONTH, -9);
        long twelveMonthsAgo = instance.getTimeInMillis();
        instance.add(MONTH, -1);
        long thirteenMonthsAgo = instance.getTimeInMillis();
        instance.add(MONTH, -1);
        long fourteenMonthsAgo = instance.getTimeInMillis();
        instance.add(MONTH, -1);
        long fifteenMonthsAgo = instance.getTimeInMillis();
        instance.add(MONTH, -9);
        long twentyFourMonthsAgo = instance.getTimeInMillis();
        instance.add(MONTH, -1);
        long twentyFiveMonthsAgo = instance.getTimeInMillis();
        instance.add(MONTH, -1);
        long twentySixMonthsAgo = instance.getTimeInMillis();
        List<List<ImageEntity>> monthLists = new ArrayList<>();
        List<ImageEntity> month1 = new ArrayList<>();
        monthLists.add(month1);
        List<ImageEntity> month2 = new ArrayList<>();
        monthLists.add(month2);
        List<ImageEntity> month3 = new ArrayList<>();
        monthLists.add(month3);
        List<ImageEntity> month4 = new ArrayList<>();
        monthLists.add(month4);
        List<ImageEntity> month5 = new ArrayList<>();
        monthLists.add(month5);
        List<ImageEntity> month6 = new ArrayList<>();
        monthLists.add(month6);
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getHideState() <= 0) {
                long time = imageEntity.getDateTaken();
                if (threeMonthsAgo < time && time < twoMonthsAgo) {
                    month1.add(imageEntity);
                } else if (thirteenMonthsAgo < time && time < twelveMonthsAgo) {
                    month2.add(imageEntity);
                } else if (fourteenMonthsAgo < time && time < thirteenMonthsAgo) {
                    month3.add(imageEntity);
                } else if (fifteenMonthsAgo < time && time < fourteenMonthsAgo) {
                    month4.add(imageEntity);
                } else if (twentyFiveMonthsAgo < time && time < twentyFourMonthsAgo) {
                    month5.add(imageEntity);
                } else if (twentySixMonthsAgo < time && time < twentyFiveMonthsAgo) {
                    month6.add(imageEntity);
                }
            }
        }
        // Types are assigned from MONTH_START in bucket order, month1 first.
        int i = StoryType.MONTH_START - 1;
        for (List<ImageEntity> monthList : monthLists) {
            i++;
            addStory(monthList, mapRenderResults, mAddedPayloads, i);
        }
    }

    // 一年前的今天
    private void addRecentDayStories(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        // The window is the local day one year ago, from 00:00:00.001 to the same time 24 hours
        // later, with both ends excluded. Calendar.add on YEAR moves 29 February to 28 February,
        // so on a leap day the window is the previous year's 28 February.
        long now = System.currentTimeMillis();
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(now);
        instance.set(HOUR_OF_DAY, 0);
        instance.set(MINUTE, 0);
        instance.set(SECOND, 0);
        instance.set(MILLISECOND, 1);

        instance.add(YEAR, -1);
        long dayStart = instance.getTimeInMillis();
        long dayEnd = dayStart + 86400000;
        List<ImageEntity> dayImages = new ArrayList<>();
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getHideState() > 0) {
                continue;
            }
            long time = imageEntity.getDateTaken();
            // Newest-first scan: images newer than the window are skipped, and the first older one
            // ends the loop.
            if (time > dayEnd) {
                continue;
            }
            if (time < dayStart) {
                break;
            }
            if (dayStart < time && time < dayEnd) {
                dayImages.add(imageEntity);
            }
        }
        if (!dayImages.isEmpty()) {
            addStory(dayImages, mapRenderResults, mAddedPayloads, StoryType.YEAR_AGO_TODAY);
        }
    }

    // 一年前和两年前同月的周末
    private void addLastWeekendStories(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        // Matches images whose DateFormatter.formatMonth string equals that of the same instant
        // one or two years ago, so only that month of each of those years counts. Inside it,
        // Saturday and Sunday images are grouped into weekends, and the weekend with the most
        // images in each year becomes one story.
        DateFormatter logicalDateFormatter = new DateFormatter(AppHolder.getInstance().getContext());
        long filterTimestamp = System.currentTimeMillis();
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(filterTimestamp);
        instance.add(YEAR, -1);
        String firstYearStart = logicalDateFormatter.formatMonth(instance.getTimeInMillis());
        instance.add(YEAR, -1);
        String secondYearStart = logicalDateFormatter.formatMonth(instance.getTimeInMillis());
        List<List<ImageEntity>> lastYearWeekends = new ArrayList<>();
        List<List<ImageEntity>> twoYearsAgoWeekends = new ArrayList<>();
        List<ImageEntity> lastYearWeekend = null;
        String dayStart;
        List<ImageEntity> twoYearsAgoWeekend = null;
        long currentTimestamp = filterTimestamp;
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getHideState() > 0) {
                continue;
            }
            long date = imageEntity.getDateTaken();
            dayStart = logicalDateFormatter.formatMonth(imageEntity.getDateTaken());
            if (firstYearStart.equals(dayStart)) {
                instance.setTimeInMillis(date);
                if (instance.get(DAY_OF_WEEK) == Calendar.SATURDAY || instance.get(DAY_OF_WEEK) == Calendar.SUNDAY) {
                    // 相隔超过两天则开始新的周末
                    if (lastYearWeekend == null || filterTimestamp - date > 172800000) {
                        // A weekend list starts at its newest image, and filterTimestamp holds
                        // that start; an image more than 172,800,000 ms (2 days) older starts the
                        // next list. Example: a start on Sunday at 20:00 takes Saturday at 09:00,
                        // which is 35 hours older, while the Saturday a week before is about 7
                        // days older and opens a new list.
                        lastYearWeekend = new ArrayList<>();
                        lastYearWeekends.add(lastYearWeekend);
                        filterTimestamp = date;
                    }
                    lastYearWeekend.add(imageEntity);
                }
            }
            if (secondYearStart.equals(dayStart)) {
                instance.setTimeInMillis(date);
                if (instance.get(DAY_OF_WEEK) == Calendar.SATURDAY || instance.get(DAY_OF_WEEK) == Calendar.SUNDAY) {
                    // Same grouping for two years ago, with currentTimestamp as its own start
                    // marker so the two years do not interfere.
                    if (twoYearsAgoWeekend == null || currentTimestamp - date > 172800000) {
                        twoYearsAgoWeekend = new ArrayList<>();
                        twoYearsAgoWeekends.add(twoYearsAgoWeekend);
                        currentTimestamp = date;
                    }
                    twoYearsAgoWeekend.add(imageEntity);
                }
            }
        }
        if (!lastYearWeekends.isEmpty()) {
            // Largest weekend first; Collections.sort is stable, so on a tie the weekend found
            // earlier, the newer one, wins.
            Collections.sort(lastYearWeekends, (first, second) -> second.size() - first.size());
            addStory(lastYearWeekends.get(0), mapRenderResults, mAddedPayloads, StoryType.WEEKEND_LAST_YEAR);
        }
        if (!twoYearsAgoWeekends.isEmpty()) {
            Collections.sort(twoYearsAgoWeekends, (first, second) -> second.size() - first.size());
            addStory(twoYearsAgoWeekends.get(0), mapRenderResults, mAddedPayloads, StoryType.WEEKEND_TWO_YEARS_AGO);
        }
    }

    /**
     * Used with ListUtil.removeIf to drop groups under the same 3-image minimum that addStory
     * applies, so the later random picks land only on groups that can become stories.
     */
    public static boolean lambdaGroupTooSmall(ImageGroupEntity group) {
        return group.getImages() == null || group.getImages().size() < 3; //至少3张
    }

    /**
     * Returns true at once when the images carry more than one address, comparing each against the
     * first non-null address. Only a single-address set is checked against existing names:
     * buildGroupName gives address plus year, so a second run all at Paris in the same year is
     * rejected, while one in another year is accepted.
     */
    private boolean isUniqueGroup(List<ImageGroupEntity> groups, List<ImageEntity> images) {
        String text = null;
        for (ImageEntity imageEntity : images) {
            if (text == null) {
                text = imageEntity.getAddress();
            }
            if (text != null && !text.equals(imageEntity.getAddress())) {
                return true;
            }
        }
        String groupName = buildGroupName(images);
        for (ImageGroupEntity imageGroupEntity : groups) {
            if (imageGroupEntity.getName().equals(groupName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param group     分组的一个列表
     * @param outResult 总的
     * @param usedList  已用作封面的图片
     * @param type      此 type 下分组的方式
     */
    private void addStory(List<ImageEntity> group, Map<Object, List<ImageEntity>> outResult, List<ImageEntity> usedList, int type) {
        // Groups under 3 images are dropped. Groups over 30 are shuffled in place, which reorders
        // the caller's list, and the first 30 are kept and re-sorted newest first; smaller groups
        // keep the caller's order. setStoryType changes the shared image objects, so an image used
        // by several stories keeps the type of the last call.
        List<ImageEntity> finalList = new ArrayList<>();
        if (group == null || group.size() < 3 /* 最小 3 张 */) {
            return;
        }else if (group.size() > 30) {  // 至多30张
            // shuffle 随机打散
            Collections.shuffle(group);
            // 前 30 张
            for (ImageEntity entity : group) {
                entity.setStoryType(type);
                finalList.add(entity);
                if (finalList.size() >= 30) {
                    break;
                }
            }
            Collections.sort(finalList, (first, second) -> Long.compare(second.getDateTaken(), first.getDateTaken()));
        } else {
            for (ImageEntity renderPayload : group) {
                renderPayload.setStoryType(type);
                finalList.add(renderPayload);
            }
        }

        if (finalList.isEmpty()) return;
        // story
        Story story = new Story();
        story.setStoryType(type);
        try {
            // End and start come from the first and last entries, which are the newest and oldest
            // only when the list is ordered newest first.
            story.setEndTime(finalList.get(0).getDateTaken());
            story.setStartTime(finalList.get(finalList.size() - 1).getDateTaken());
        } catch (Exception ignored) {
        }
        // 旅行
        if (StoryType.TRIP_START <= type && type <= StoryType.TRIP_END) {
            // Trip titles use up to 3 distinct addresses in list order; buildAddressTitle returns
            // an empty string for fewer than 2, so a trip to a single place gets no address text.
            List<String> addresses = new ArrayList<>();
            String old = "";
            for (ImageEntity imageEntity : finalList) {
                if (addresses.size() >= 3) {
                    break;
                }
                String text = imageEntity.getAddress();
                //前后不是同一个地址，且 地址尚未保存
                if (!old.equals(text) && !addresses.contains(text)) {
                    addresses.add(text);
                    old = text;
                }
            }
            story.setStoryAddress(buildAddressTitle(addresses));
        }
        // S-T : 季节
        if (StoryType.SEASON_START <= type && type <= StoryType.SEASON_END) {
            // Season titles come from the first image's month and latitude through getDateAddress;
            // place stories use the first image's address.
            story.setStoryAddress(getDateAddress(finalList.get(0)));
        } else if (StoryType.PLACE_START <= type && type <= StoryType.PLACE_END) { // O-P : 依据地址，City名
            story.setStoryAddress(finalList.get(0).getAddress());
        }

        // 从后往前取第一张未用作封面的图片
        for (int i = finalList.size() - 1; i >= 0; i--) {
            ImageEntity imageEntity = finalList.get(i);
            // usedList is shared by every builder in one pass, so stories avoid repeating a cover;
            // contains compares with ImageEntity.equals, and the chosen image is recorded at once
            // for later stories.
            if (!usedList.contains(imageEntity)) {
                story.setCoverPath(imageEntity.getPath());
                usedList.add(imageEntity);
                break;
            }
        }
        // When every image is already some story's cover, the first image is used again.
        if (TextUtils.isEmpty(story.getCoverPath())) {
            story.setCoverPath(finalList.get(0).getPath());
        }
        outResult.put(story, finalList);
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static StoryBuilder getInstance() {
        if (instance == null) {
            instance = new StoryBuilder();
        }
        return instance;
    }

    /**
     * With exactly one distinct address, the name is that address followed by the first image's
     * four-digit year, so Paris with 2023 gives Paris2023. Otherwise all distinct addresses are
     * joined in HashSet iteration order with no year.
     */
    private String buildGroupName(List<ImageEntity> images) {
        Set<String> addresses = new HashSet<>();
        for (ImageEntity imageEntity : images) {
            addresses.add(imageEntity.getAddress());
        }
        StringBuilder sb = new StringBuilder();
        if (!images.isEmpty() && addresses.size() == 1) {
            ImageEntity first = images.get(0);
            sb.append(first.getAddress());
            sb.append(new SimpleDateFormat("yyyy", Locale.ENGLISH).format(first.getDateTaken()));
            return sb.toString();
        }
        for (String address : addresses) {
            sb.append(address);
        }
        return sb.toString();
    }

    /**
     * Collects images from May and June (0-based months 4 and 5) of any year, groups them into
     * runs of one DateFormatter.formatDay string, drops days with fewer than 3 images, and picks
     * up to two days at random as SPRING_START and the type after it.
     */
    private void addSpringStories(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        List<ImageGroupEntity> dayGroups = new ArrayList<>();
        ImageGroupEntity imageGroupEntity = null;
        String text = null;
        DateFormatter logicalDateFormatter = new DateFormatter(AppHolder.getInstance().getContext());
        Calendar instance = Calendar.getInstance();
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getHideState() > 0) {
                continue;
            }
            long date = imageEntity.getDateTaken();
            instance.setTimeInMillis(date);
            int month = instance.get(MONTH);
            if (4 <= month && month <= 5) { // 5、6月
                String contentDate = logicalDateFormatter.formatDay(date);
                // A new group opens whenever the day string changes, so with newest-first input
                // each group holds one day.
                if (imageGroupEntity == null || !contentDate.equals(text)) {
                    imageGroupEntity = new ImageGroupEntity();
                    dayGroups.add(imageGroupEntity);
                    text = contentDate;
                }
                imageGroupEntity.setName(contentDate);
                imageGroupEntity.getImages().add(imageEntity);
            }
        }
        ListUtil.removeIf(dayGroups, group -> lambdaGroupTooSmall((ImageGroupEntity) group));
        Collections.shuffle(dayGroups);
        for (int i = 0; i < Math.min(dayGroups.size(), 2); i++) {
            int type = StoryType.SPRING_START + i;
            addStory(dayGroups.get(i).getImages(), mapRenderResults, mAddedPayloads, type);
        }
    }

    /**
     * 63,072,000,000 ms is 730 days. Images in that span from September to December (0-based
     * months 8 to 11) are grouped into runs of one month string, groups under 3 images are
     * dropped, and up to four random months become stories from AUTUMN_START.
     */
    private void addAutumnStories(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        long now = System.currentTimeMillis();
        long twoYearsAgo = now - 63072000000L;
        List<ImageGroupEntity> monthGroups = new ArrayList<>();
        ImageGroupEntity monthGroup = null;
        String lastMonth = null;
        DateFormatter logicalDateFormatter = new DateFormatter(AppHolder.getInstance().getContext());
        Calendar instance = Calendar.getInstance();
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getHideState() > 0) {
                continue;
            }
            long time = imageEntity.getDateTaken();
            if (time > twoYearsAgo) {
                instance.setTimeInMillis(time);
                int month = instance.get(MONTH);
                if (8 <= month && month <= 11) {
                    String monthStr = logicalDateFormatter.formatMonth(time);
                    if (monthGroup == null || !monthStr.equals(lastMonth)) {
                        monthGroup = new ImageGroupEntity();
                        monthGroups.add(monthGroup);
                        lastMonth = monthStr;
                    }
                    monthGroup.setName(monthStr);
                    monthGroup.getImages().add(imageEntity);
                }
            }
        }
        ListUtil.removeIf(monthGroups, group -> lambdaGroupTooSmall((ImageGroupEntity) group));
        Collections.shuffle(monthGroups);
        for (int i = 0; i < Math.min(monthGroups.size(), 4); i++) {
            int type = StoryType.AUTUMN_START + i;
            addStory(monthGroups.get(i).getImages(), mapRenderResults, mAddedPayloads, type);
        }
        // 近三年的图片按地址、年份分组
        long threeYearsAgo = System.currentTimeMillis() - 94608000000L;
        // 94,608,000,000 ms is 1,095 days. Age is tested before hide state, so the first image
        // older than that ends the scan even when it is hidden.
        List<ImageEntity> recentImages = new ArrayList<>();
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getDateTaken() <= threeYearsAgo) {
                break;
            }
            if (imageEntity.getHideState() > 0) {
                continue;
            }
            recentImages.add(imageEntity);
        }
        // Collections.sort is stable, so the images of one address keep their newest-first order
        // and each year forms one consecutive run.
        Collections.sort(recentImages, (first, second) -> first.getAddress().compareTo(second.getAddress()));
        List<List<ImageGroupEntity>> addressGroups = new ArrayList<>();
        List<ImageGroupEntity> yearGroups = null;
        String lastYear = null;
        ImageGroupEntity yearGroup = null;
        String lastAddress = null;
        for (ImageEntity imageEntity : recentImages) {
            String address = imageEntity.getAddress();
            // A change of address resets yearGroup, so a new year group opens even when the year
            // string equals the last year of the previous address.
            if (yearGroups == null || !address.equals(lastAddress)) {
                yearGroups = new ArrayList<>();
                addressGroups.add(yearGroups);
                lastAddress = address;
                yearGroup = null;
            }
            String year = logicalDateFormatter.formatYear(imageEntity.getDateTaken());
            if (yearGroup == null || !year.equals(lastYear)) {
                yearGroup = new ImageGroupEntity();
                yearGroups.add(yearGroup);
                lastYear = year;
            }
            yearGroup.setName(year);
            yearGroup.getImages().add(imageEntity);
        }
        List<ImageGroupEntity> picked = new ArrayList<>();
        // Address lists are visited in ascending address order, each giving one random year group
        // with at least 3 images, and picking stops at 5; the five are therefore the first
        // addresses in that order that have such a year.
        for (List<ImageGroupEntity> groups : addressGroups) {
            ListUtil.removeIf(groups, group -> lambdaGroupTooSmall((ImageGroupEntity) group));
            Collections.shuffle(groups);
            if (!groups.isEmpty()) {
                picked.add(groups.get(0));
            }
            if (picked.size() >= 5) {
                break;
            }
        }
        for (int i = 0; i < picked.size(); i++) {
            // Place types run from PLACE_START, and addStory titles each one with its first
            // image's address.
            addStory(picked.get(i).getImages(), mapRenderResults, mAddedPayloads, StoryType.PLACE_START + i);
        }
    }

    // 最早那张图片所在的月份
    private void addLatestMonthStories(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        // The last list entry is taken as the oldest image even when it is hidden, and the window
        // is its whole local month, start included and end excluded. Example: an oldest image on
        // 17 March gives 1 March 00:00:00 up to 1 April 00:00:00.
        if (renderPayloads.isEmpty()) {
            return;
        }
        ImageEntity oldest = renderPayloads.get(renderPayloads.size() - 1);
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(oldest.getDateTaken());
        instance.set(DAY_OF_MONTH, 1);
        instance.set(HOUR_OF_DAY, 0);
        instance.set(MINUTE, 0);
        instance.set(SECOND, 0);
        long monthStart = instance.getTimeInMillis();
        instance.add(MONTH, 1);
        long monthEnd = instance.getTimeInMillis();
        List<ImageEntity> monthImages = new ArrayList<>();
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getHideState() <= 0 && monthStart <= imageEntity.getDateTaken() && imageEntity.getDateTaken() < monthEnd) {
                monthImages.add(imageEntity);
            }
        }
        if (!monthImages.isEmpty()) {
            addStory(monthImages, mapRenderResults, mAddedPayloads, StoryType.OLDEST_MONTH);
        }
    }


    /**
     * Groups images since 1 January of the previous year into runs of one formatDay string, then
     * sorts the days by image count, largest first. Types count up from DAY_GROUP_START, and the
     * loop returns after the call that used DAY_GROUP_END; since the list is sorted, once one day
     * has fewer than 3 images, addStory drops it and every day after it.
     */
    private void addMonthGroupStories(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        instance.set(MONTH, 0);
        instance.set(DAY_OF_MONTH, 1);

        instance.set(HOUR_OF_DAY, 0);
        instance.set(MINUTE, 0);
        instance.set(SECOND, 0);
        instance.add(Calendar.YEAR, -1);
        long millis = instance.getTimeInMillis();
        DateFormatter logicalDateFormatter = new DateFormatter(AppHolder.getInstance().getContext());
        List<ImageGroupEntity> dayGroups = new ArrayList<>();
        ImageGroupEntity imageGroupEntity = null;
        String lastDay = null;
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getHideState() > 0) {
                continue;
            }
            long time = imageEntity.getDateTaken();
            if (time > millis) {
                String day = logicalDateFormatter.formatDay(time);
                if (imageGroupEntity == null || !day.equals(lastDay)) {
                    imageGroupEntity = new ImageGroupEntity();
                    imageGroupEntity.setName(day);
                    dayGroups.add(imageGroupEntity);
                    lastDay = day;
                }
                imageGroupEntity.getImages().add(imageEntity);
            }
        }
        Collections.sort(dayGroups, (first, second) -> Long.compare(second.getImages().size(), first.getImages().size()));
        for (int i = 0; i < dayGroups.size(); i++) {
            int type = StoryType.DAY_GROUP_START + i;
            addStory(dayGroups.get(i).getImages(), mapRenderResults, mAddedPayloads, type);
            if (type >= StoryType.DAY_GROUP_END) {
                return;
            }
        }
    }

    // 近三年，每个月中图片最多的一周
    private void addWeeklyStories(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        // weekStart is the Monday of the current week, as set by the locale's first day of week, at
        // the current time of day. Weeks are cut at that instant.
        Date date = new Date();
        // The three-year cutoff is counted back from the current instant. A week group is named by
        // the formatMonth string of the first image placed in it, its newest for newest-first
        // input, so a week spanning two months is filed under the month of that image.
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        instance.add(Calendar.YEAR, -3);
        long threeYearsAgo = instance.getTimeInMillis();
        instance.setTimeInMillis(System.currentTimeMillis());
        instance.set(DAY_OF_WEEK, Calendar.MONDAY);
        DateFormatter logicalDateFormatter = new DateFormatter(AppHolder.getInstance().getContext());
        long weekStart = instance.getTimeInMillis();
        List<ImageGroupEntity> weekGroups = new ArrayList<>();
        String monthKey = null;
        ImageGroupEntity weekGroup = null;
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getHideState() > 0) {
                continue;
            }
            long time = imageEntity.getDateTaken();
            if (time > threeYearsAgo) {
                // Each image older than the boundary moves it back by whole weeks (604,800,000 ms)
                // until the image is inside, and opens a new group named after that image's month.
                if (weekGroup == null || time < weekStart) {
                    // Example: with weekStart on a Monday and an image taken 10 days before it,
                    // two steps of 7 days move weekStart 14 days back, and that image opens the
                    // group for that week.
                    while (time < weekStart) {
                        weekStart -= 604800000;
                    }
                    weekGroup = new ImageGroupEntity();
                    weekGroup.setName(logicalDateFormatter.formatMonth(time));
                    weekGroups.add(weekGroup);
                }
                weekGroup.getImages().add(imageEntity);
            }
        }
        HashMap<String, List<ImageEntity>> bestWeekByMonth = new HashMap<>();
        ImageGroupEntity firstGroup = null;
        // For consecutive groups with the same month key, a later week replaces the month's entry
        // when it has more images than the month's current entry.
        for (ImageGroupEntity group : weekGroups) {
            if (monthKey == null) {
                monthKey = group.getName();
                bestWeekByMonth.put(monthKey, group.getImages());
                firstGroup = group;
            } else if (!group.getName().equals(monthKey)) {
                monthKey = group.getName();
                bestWeekByMonth.put(monthKey, group.getImages());
                firstGroup = group;
            } else {
                if (group.getImages().size() > bestWeekByMonth.get(monthKey).size()) {
                    bestWeekByMonth.put(monthKey, group.getImages());
                }
            }
        }
        List<List<ImageEntity>> bestWeeks = new ArrayList<>();
        for (Map.Entry<String, List<ImageEntity>> entry : bestWeekByMonth.entrySet()) {
            bestWeeks.add(entry.getValue());
        }
        // Weeks are sorted by image count, largest first; types run from WEEK_START, and the loop
        // returns after the call for WEEK_END.
        Collections.sort(bestWeeks, (first, second) -> second.size() - first.size());
        int i = StoryType.WEEK_START - 1;
        for (List<ImageEntity> weekImages : bestWeeks) {
            i++;
            addStory(weekImages, mapRenderResults, mAddedPayloads, i);
            if (i >= StoryType.WEEK_END) {
                return;
            }
        }
    }

    /**
     * Groups images taken after 1 January two years back into runs of one formatYear string and
     * gives each run one type, counting up from YEAR_START. The window spans this calendar year
     * and the two before it.
     */
    private void addRecentYearStories(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        ImageGroupEntity imageGroupEntity = null;
        List<ImageGroupEntity> yearGroups = new ArrayList<>();
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        instance.add(YEAR, -2);
        instance.set(MONTH, 0);
        instance.set(DATE, 1);

        instance.set(HOUR_OF_DAY, 0);
        instance.set(MINUTE, 0);
        instance.set(SECOND, 0);
        long millis = instance.getTimeInMillis();
        DateFormatter logicalDateFormatter = new DateFormatter(AppHolder.getInstance().getContext());
        String lastYear = null;
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getHideState() > 0) {
                continue;
            }
            if (millis < imageEntity.getDateTaken()) {
                String year = logicalDateFormatter.formatYear(imageEntity.getDateTaken());
                if (imageGroupEntity == null || !year.equals(lastYear)) {
                    imageGroupEntity = new ImageGroupEntity();
                    yearGroups.add(imageGroupEntity);
                    lastYear = year;
                }
                imageGroupEntity.getImages().add(imageEntity);
            }
        }
        int i = StoryType.YEAR_START - 1;
        for (ImageGroupEntity yearGroup : yearGroups) {
            i++;
            addStory(yearGroup.getImages(), mapRenderResults, mAddedPayloads, i);
        }
    }

    /**
     * Groups images taken after 1 January four years back into runs of one formatMonth string and
     * gives only the largest month a story, TOP_MONTH; the stable sort keeps the month found
     * earlier on a tie.
     */
    private void addTopMonthStory(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);

        instance.set(MONTH, 0);
        instance.set(DAY_OF_MONTH, 1);

        instance.set(HOUR_OF_DAY, 0);
        instance.set(MINUTE, 0);
        instance.set(SECOND, 0);
        instance.add(Calendar.YEAR, -4);
        long millis = instance.getTimeInMillis();
        DateFormatter logicalDateFormatter = new DateFormatter(AppHolder.getInstance().getContext());
        List<ImageGroupEntity> monthGroups = new ArrayList<>();
        ImageGroupEntity imageGroupEntity = null;
        String lastMonth = null;
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getHideState() > 0) {
                continue;
            }
            long time = imageEntity.getDateTaken();
            if (time > millis) {
                String month = logicalDateFormatter.formatMonth(time);
                if (imageGroupEntity == null || !month.equals(lastMonth)) {
                    imageGroupEntity = new ImageGroupEntity();
                    imageGroupEntity.setName(month);
                    monthGroups.add(imageGroupEntity);
                    lastMonth = month;
                }
                imageGroupEntity.getImages().add(imageEntity);
            }
        }
        if (!monthGroups.isEmpty()) {
            Collections.sort(monthGroups, (first, second) -> Long.compare(second.getImages().size(), first.getImages().size()));
            addStory(monthGroups.get(0).getImages(), mapRenderResults, mAddedPayloads, StoryType.TOP_MONTH);
        }
    }

    private void addQuarterStories(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        instance.set(MONTH, 0);
        instance.set(DAY_OF_MONTH, 1);

        instance.set(HOUR_OF_DAY, 0);
        instance.set(MINUTE, 0);
        instance.set(SECOND, 0);
        instance.add(Calendar.YEAR, -4);
        DateFormatter logicalDateFormatter = new DateFormatter(AppHolder.getInstance().getContext());
        long millis = instance.getTimeInMillis();
        List<ImageGroupEntity> quarterGroups = new ArrayList<>();
        ImageGroupEntity imageGroupEntity = null;
        String lastQuarter = null;
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getHideState() > 0) {
                continue;
            }
            long time = imageEntity.getDateTaken();
            if (time > millis) {
                instance.setTimeInMillis(time);
                // Quarter is the 0-based month divided by 3, plus 1, so August (7) gives 7 / 3 + 1
                // = 3, and the key is the formatYear string followed by that digit.
                int quarter = (instance.get(MONTH) / 3) + 1;
                String quarterKey = logicalDateFormatter.formatYear(time) + quarter;
                if (imageGroupEntity == null || !quarterKey.equals(lastQuarter)) {
                    imageGroupEntity = new ImageGroupEntity();
                    imageGroupEntity.setName(quarterKey);
                    quarterGroups.add(imageGroupEntity);
                    lastQuarter = quarterKey;
                }
                imageGroupEntity.getImages().add(imageEntity);
            }
        }
        // Quarters are ordered by image count, largest first; types run from QUARTER_START, and
        // the loop returns after the call that used QUARTER_END.
        Collections.sort(quarterGroups, (first, second) -> Long.compare(second.getImages().size(), first.getImages().size()));
        for (int i = 0; i < quarterGroups.size(); i++) {
            int type = StoryType.QUARTER_START + i;
            addStory(quarterGroups.get(i).getImages(), mapRenderResults, mAddedPayloads, type);
            if (type >= StoryType.QUARTER_END) {
                return;
            }
        }
    }

    // 最近一周中图片最多的一天
    private void addLastWeekStories(List<ImageEntity> renderPayloads, Map<Object, List<ImageEntity>> mapRenderResults, List<ImageEntity> mAddedPayloads) {
        // The window runs from today's 00:00:00 back 604,800,000 ms (seven days), with both ends
        // included, so images taken today are left out. Images are grouped by formatDay string,
        // and the largest of the first seven groups becomes the LAST_WEEK story; the strict
        // comparison keeps the earlier group on a tie, which is the newer day for newest-first
        // input.
        List<ImageGroupEntity> dayGroups = new ArrayList<>();
        Calendar instance = Calendar.getInstance();
        instance.set(HOUR_OF_DAY, 0);
        instance.set(MINUTE, 0);
        instance.set(SECOND, 0);
        long timestampNowStart = instance.getTimeInMillis();
        long timestampWeekStart = timestampNowStart - 604800000;
        DateFormatter logicalDateFormatter = new DateFormatter(AppHolder.getInstance().getContext());
        ImageGroupEntity imageGroupEntity = null;
        String lastDay = null;
        for (ImageEntity imageEntity : renderPayloads) {
            if (imageEntity.getHideState() > 0) {
                continue;
            }
            if (timestampNowStart >= imageEntity.getDateTaken() && imageEntity.getDateTaken() >= timestampWeekStart) {
                String groupTitle = logicalDateFormatter.formatDay(imageEntity.getDateTaken());
                if (imageGroupEntity == null || !groupTitle.equals(lastDay)) {
                    imageGroupEntity = new ImageGroupEntity();
                    dayGroups.add(imageGroupEntity);
                    lastDay = groupTitle;
                }
                imageGroupEntity.setName(groupTitle);
                imageGroupEntity.getImages().add(imageEntity);
            }

        }
        int maxTimes = 0;
        int maxIndex = 0;
        int max = Math.min(dayGroups.size(), 7);
        for (int i = 0; i < max; i++) {
            int tmpTimes = dayGroups.get(i).getImages().size();
            if (tmpTimes > maxTimes) {
                maxTimes = tmpTimes;
                maxIndex = i;
            }
        }
        if (!dayGroups.isEmpty()) {
            addStory(dayGroups.get(maxIndex).getImages(), mapRenderResults, mAddedPayloads, StoryType.LAST_WEEK);
        }
    }

    /**
     * Passes the image's 0-based month and whether its latitude is positive to
     * MemoryUtils.getTitle; addStory uses the result to title season stories.
     */
    public String getDateAddress(ImageEntity imageEntity) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(imageEntity.getDateTaken());
        return MemoryUtils.getTitle(instance.get(MONTH), imageEntity.getLatitude() > 0.0d);
    }

    /**
     * Formats two or three addresses through the story_address string resources; any other count
     * gives an empty title.
     */
    public String buildAddressTitle(List<String> addresses) {
        if (addresses.size() == 2) {
            return AppHolder.getInstance().getContext().getString(StringRes.story_address_two, addresses.get(0), addresses.get(1));
        } else if (addresses.size() == 3) {
            return AppHolder.getInstance().getContext().getString(StringRes.story_address_three, addresses.get(0), addresses.get(1), addresses.get(2));
        } else {
            return "";
        }
    }

    /**
     * Does nothing while AppConfig.STORY_ENABLED is false. The date check compares yyyy-MM-dd
     * strings in the default time zone, so the year-ago-today story and the weekly time pass run
     * only on the first call of each local day, while the address pass is checked on every call.
     */
    public void refreshStories() {
        if (!AppConfig.STORY_ENABLED) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        long lastSameDateTime = StorySp.getInstance().getScanStoryTime("_story_time_same_date");
        Format simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // SimpleDateFormat.format takes a Number as epoch milliseconds, which is why both times
        // are boxed as Long.
        boolean sameDate = simpleDateFormat.format(Long.valueOf(currentTimeMillis)).equals(simpleDateFormat.format(Long.valueOf(lastSameDateTime)));
        boolean changed = false;
        if (!sameDate) {
            List<ImageEntity> imageList = HideDBManager.getInstance().getHighlightImages();
            Map<Object, List<ImageEntity>> storyData = new HashMap<>();
            ArrayList<ImageEntity> mAddedPayloads = new ArrayList<>();
            // This map and the cover list are reused by every time builder below, so covers chosen
            // here are avoided there.
            addRecentDayStories(imageList, storyData, mAddedPayloads);

            // The old year-ago-today story is deleted and the date stamp moved even when no new
            // story was found, so the same day is not scanned again.
            HideDBManager.getInstance().deleteStory(StoryType.DAILY_GROUP); // 一年前的今天
            StorySp.getInstance().setScanStoryTime("_story_time_same_date", currentTimeMillis);
            if (!storyData.isEmpty()) {
                changed = HideDBManager.getInstance().saveStories(storyData);
                // Clearing lets the same map collect the weekly stories without saving this story
                // a second time.
                storyData.clear();
            }

            // 7 × 24 × 3600 × 1000 is 604,800,000 ms. Math.abs makes a stamp more than a week in
            // the future start a run too.
            if (Math.abs(currentTimeMillis - StorySp.getInstance().getScanStoryTime("_story_time")) > 7 * 24 * 3600 * 1000L) {  // 一周才执行一次
                // Each builder adds its chosen covers to the shared list, so builders earlier in
                // this order get first claim on covers.
                addLastWeekStories(imageList, storyData, mAddedPayloads);
                addWeekdayStories(imageList, storyData, mAddedPayloads);
                addHolidayStories(imageList, storyData, mAddedPayloads);
                addLastWeekendStories(imageList, storyData, mAddedPayloads);
                addWeekdayMonthStories(imageList, storyData, mAddedPayloads);

                addRecentYearStories(imageList, storyData, mAddedPayloads);
                addLatestMonthStories(imageList, storyData, mAddedPayloads);
                addMonthlyStories(imageList, storyData, mAddedPayloads);

                addTopMonthStory(imageList, storyData, mAddedPayloads);
                addQuarterStories(imageList, storyData, mAddedPayloads);
                addWeeklyStories(imageList, storyData, mAddedPayloads);

                addMonthGroupStories(imageList, storyData, mAddedPayloads);
                // 保存 storyData 时，判断是否保存成功
                if (!storyData.isEmpty()) {
                    // Old time stories are deleted only when new ones exist, and the weekly stamp
                    // is set only when saving succeeds, so a failed save is tried again on the
                    // next new day.
                    HideDBManager.getInstance().deleteStory(StoryType.TIME_GROUP); // 时间类故事
                    if (HideDBManager.getInstance().saveStories(storyData)) {
                        StorySp.getInstance().setScanStoryTime("_story_time", currentTimeMillis);
                        changed = true;
                    }
                    // The last applied music is reset whenever new time stories exist, whether or
                    // not the save succeeded.
                    StorySp.getInstance().setLastApplyMusic("");
                }
            }
        }

        if (Math.abs(currentTimeMillis - StorySp.getInstance().getScanStoryTime("_story_address")) > 7 * 24 * 3600 * 1000L &&
                GallerySettings.getInstance().isCanParseAddressStory()) {
            // 地址相关的图片
            Map<Object, List<ImageEntity>> addressStoryData = new HashMap<>();
            // Address stories have their own weekly stamp and also need GallerySettings to allow
            // them; they use a separate result map and cover list, so a cover can repeat between
            // the time and address stories.
            ArrayList<ImageEntity> addressAddedPayloads = new ArrayList<>();
            List<ImageEntity> addressImages = HideDBManager.getInstance().getNonStoryAddressImages();
            // These builders share one cover list in this order, so trips claim covers before
            // season, autumn, place and spring stories.
            addDailyStories(addressImages, addressStoryData, addressAddedPayloads);
            addClusterStories(addressImages, addressStoryData, addressAddedPayloads);
            addAutumnStories(addressImages, addressStoryData, addressAddedPayloads);
            addSpringStories(addressImages, addressStoryData, addressAddedPayloads);
            if (!addressStoryData.isEmpty()) {
                HideDBManager.getInstance().deleteStory(StoryType.ADDRESS_GROUP); // 地址类故事
                if (HideDBManager.getInstance().saveStories(addressStoryData)) {
                    StorySp.getInstance().setScanStoryTime("_story_address", currentTimeMillis);
                    changed = true;
                }
            }
        }
        // One empty event on MainThreadEventBus signals that at least one save in this call
        // succeeded.
        if (changed) {
            MainThreadEventBus.getInstance().post(EmptyEventT.create());
        }
    }
}
