package com.garronia.module.news_feed;

import com.garronia.module.information_feed.InformationDetail01Activity;

/**
 * A news item, started by Notification01Activity with "ref_id" (its uuid). News items are the
 * backend's information items, so it is shown the same way.
 */
public class Detail01Activity extends InformationDetail01Activity {
}
