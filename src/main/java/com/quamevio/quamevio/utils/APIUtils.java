/*
 * Static helpers that start the app's web-service tasks and store their results in the local
 * database and in preferences. Several calls chain. User info leads to the recommended ids. The
 * mix id list sorted by creation leads, for ids not yet in the database, to mix details and tags,
 * and the details lead on to ratings. Dj ids lead to dj details for the new ids. Most database
 * writes after a successful reply run on one shared pool instead of the callback thread. Failures
 * in the mix, dj and ranking chains end quietly, while the user and sign-in helpers pass null or
 * false to their callback.
 */
package com.quamevio.quamevio.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quamevio.quamevio.interfaces.Callback;
import com.quamevio.quamevio.models.RMRDj;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRMixTags;
import com.quamevio.quamevio.models.RMRRating;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.GetDjInfoTask;
import com.quamevio.quamevio.tasks.GetExistingDjsTask;
import com.quamevio.quamevio.tasks.GetExistingMixesIdsTask;
import com.quamevio.quamevio.tasks.GetExistingMixesTask;
import com.quamevio.quamevio.tasks.GetFeatureToggle;
import com.quamevio.quamevio.tasks.GetMixTagsTask;
import com.quamevio.quamevio.tasks.GetMixesRatingsTask;
import com.quamevio.quamevio.tasks.GetRecommendedMixesIdsTask;
import com.quamevio.quamevio.tasks.GetUserInfoTask;
import com.quamevio.quamevio.tasks.PostIfitOath;
import com.quamevio.quamevio.tasks.wsaccess.BaseVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

public class APIUtils {

    /**
     * A fixed pool of ten threads shared by every helper, so writes from separate replies may run
     * at the same time.
     */
    private static Executor poolExecutor = Executors.newFixedThreadPool(10);

    public static void fetchUserInfoAndRecommendedMixes(Context context, Callback<Boolean> callback) {
        // Defaults to allowing cached replies.
        fetchUserInfoAndRecommendedMixes(context, true, callback);
    }

    public static void fetchUserInfoAndRecommendedMixes(final Context context, final boolean shouldBeCached,
                                                        final Callback<Boolean> callback) {
        getUserInfo(context, shouldBeCached, new Callback<RMRUser>() {
            @Override
            public void call(final RMRUser rmrUser) {
                // A missing user or an id of -1 ends the chain with false and skips the
                // recommendations request.
                if (rmrUser == null || rmrUser.getUserId() == -1) {
                    callback.call(false);

                } else {
                    // The expiry is moved forward by the prepaid months; for example, an expiry on
                    // the 10th with 2 prepaid months becomes the 10th two months later, and Joda
                    // clamps to the month end when needed.
                    DateTime expireDate  = new DateTime(rmrUser.getExpireDate());
                    expireDate = expireDate.plusMonths(rmrUser.getPrepaidMonths());
                    rmrUser.setExpireDate(expireDate.getMillis());
                    // The user is saved and then marked active, so later getUserInfo calls send
                    // this id.
                    QuameVioDb rmrDb = QuameVioDb.getInstance();
                    rmrDb.addUser(context.getContentResolver(), rmrUser);
                    rmrDb.setUserActive(context.getContentResolver(), rmrUser.getUserId());

                    // Update subscriptions array.
                    List<String> subsAvailable = new ArrayList<String>(Arrays.asList(rmrUser.getSubscriptionsDownloads().split("\\s*,\\s*")));
                    List<String> currSubs = new ArrayList<String>(Arrays.asList(RMRPreferences.getUserCustomSort(context).split("\\s*,\\s*")));
                    // Only a longer subscription list replaces the saved order. With saved "a,b"
                    // and available "a, b, c", the split trims the spaces around commas and the
                    // saved order becomes "c,b,a". An empty saved string still splits into one
                    // element.
                    if (currSubs.size() < subsAvailable.size()) {
                        Collections.reverse(subsAvailable);
                        RMRPreferences.setUserCustomSort(context, TextUtils.join(",", subsAvailable));
                    }
					
					/* After that we'll get the recommended stations */
                    APIUtils.getRecommendedStations(context, shouldBeCached, rmrUser.getUserId(), callback);
                }
            }
        });
    }

    /**
     * Fetches the info of the active user.
     *
     * @param callback       Receives the user, or null if the request failed or was cancelled.
     */
    public static void getUserInfo(Context context, boolean shouldBeCached, final Callback<RMRUser> callback) {

        // With no active user, -1 is sent as the id.
        RMRUser rmrUser = QuameVioDb.getInstance().getActiveUser(context.getContentResolver());
        BaseVolleyTask<String, RMRUser> getTask = new GetUserInfoTask(context,
                (rmrUser != null) ? rmrUser.getUserId() : -1, new TaskListener<RMRUser>() {

            @Override
            public void onTaskSuccess(RMRUser user) {
                callback.call(user);
            }


            @Override
            public void onTaskFailure(Exception reason) {
                callback.call(null);
            }


            @Override
            public void onTaskCancelled() {
                callback.call(null);
            }
        });

        getTask.setShouldBeCached(shouldBeCached);
        getTask.execute();
    }

    /**
     * Fetches the recommended mix ids of the user and stores them in the preferences.
     *
     * @param callback       Return true if the ids are retrieved, false if not.
     */
    public static void getRecommendedStations(final Context context, boolean shouldBeCached, int userId, final Callback<Boolean> callback) {
        GetRecommendedMixesIdsTask task;
        task = new GetRecommendedMixesIdsTask(context, new TaskListener<List<String>>() {
            @Override
            public void onTaskSuccess(List<String> result) {
                // Ids are stored comma-joined; an empty list stores an empty string and clears the
                // recommendations flag.
                RMRPreferences.setRecommendedMixes(context, TextUtils.join(",", result));
                RMRPreferences.setHasRecommendations(context, !result.isEmpty());
                callback.call(true);
            }


            @Override
            public void onTaskFailure(Exception reason) {
                callback.call(false);
            }


            @Override
            public void onTaskCancelled() {
                callback.call(false);
            }
        }, 20);
        task.setShouldBeCached(shouldBeCached);
        task.setUserId(userId);
        task.execute();
    }

    public static void postIfitOAuth(final Context context, String uri, final Callback<RMRUser> callback) {
        // Only the code query parameter of uri is passed to the task.
        String oauth_code = RMRUtils.getParameter(uri, "code");

        PostIfitOath postIfitOathTask = new PostIfitOath(context, new TaskListener<RMRUser>() {

            @Override
            public void onTaskSuccess(RMRUser result) {
                callback.call(result);
            }


            @Override
            public void onTaskFailure(Exception reason) {
                callback.call(null);
            }


            @Override
            public void onTaskCancelled() {
                callback.call(null);
            }
        });

        postIfitOathTask.execute(oauth_code);
    }

    public static void getExistingMixesIds(final Context context) {
        GetExistingMixesIdsTask task;
        task = new GetExistingMixesIdsTask(context, new TaskListener<ArrayList<String>>() {
            @Override
            public void onTaskSuccess(final ArrayList<String> result) {
                // The database comparison and the preference writes run on the pool, off the
                // callback thread.
                poolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The copy is taken before the shuffle below reorders result, so
                        // getNewMixIds sees the server's order.
                        final String mixIds = QuameVioDb.getInstance().getNewMixIds(context.getContentResolver(), new ArrayList<>(result));
                        Log.d("RMR", mixIds);

                        // TOP 40 Random
                        List<String> mixIdsTopRandomTop = getTopForty(result);
                        // Shuffling the returned list or view also reorders result itself; the
                        // seed is the current time.
                        Collections.shuffle(mixIdsTopRandomTop, new Random(System.currentTimeMillis()));
                        RMRPreferences.setLatestMixes(context, TextUtils.join(",", mixIdsTopRandomTop));

                        // Details and tags are fetched only when some ids are new; ratings follow
                        // the details through getExistingMixes.
                        if(RMRUtils.isNotEmpty(mixIds)){
                            RMRPreferences.setNewMixesAvailable(context, true);
                            getExistingMixes(context, mixIds);
                            getMixTags(context, mixIds);
                        }
                    }
                });
            }


            @Override
            public void onTaskFailure(Exception reason) {
                Log.d("RMR", "Task failed");
            }


            @Override
            public void onTaskCancelled() {
            }
        });
        task.setSortBy("created");
        task.execute();
    }

    /**
     * If there are new mix ids, get configuration about them.
     */
    public static void getExistingMixes(final Context context, String mixIds) {
        GetExistingMixesTask task;
        task = new GetExistingMixesTask(context, mixIds, new TaskListener<List<RMRMix>>() {
            @Override
            public void onTaskSuccess(final List<RMRMix> result) {
                poolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ContentResolver cr = context.getContentResolver();
                        QuameVioDb rmrDb = QuameVioDb.getInstance();
                        // Each mix is stored before its track listing.
                        for (RMRMix mix : result) {
                            rmrDb.addMix(cr, mix);
                            rmrDb.addTrackListing(cr, mix.getRmrMixTrackListing());
                        }
                        // Called on the pool thread only after every mix is written, so the new
                        // mixes exist when their ratings arrive.
                        getMixesRatings(context);
                    }
                });
            }


            @Override
            public void onTaskFailure(Exception reason) {
            }


            @Override
            public void onTaskCancelled() {
            }
        });
        task.execute();
    }

    /**
     * Get ratings, if any, for all mixes or an array of mix ids.
     */
    public static void getMixesRatings(final Context context) {
        GetMixesRatingsTask task;
        task = new GetMixesRatingsTask(context, new TaskListener<List<RMRRating>>() {
            @Override
            public void onTaskSuccess(final List<RMRRating> result) {
                poolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        QuameVioDb rmrDb = QuameVioDb.getInstance();
                        ContentResolver cr = context.getContentResolver();
                        for (RMRRating rating : result) {
                            rmrDb.updateRating(cr, rating);
                        }
                    }
                });
            }


            @Override
            public void onTaskFailure(Exception reason) {
            }


            @Override
            public void onTaskCancelled() {
            }
        });
        task.execute();
    }

    public static void getMixTags(final Context context, String mixIds) {
        GetMixTagsTask task;
        task = new GetMixTagsTask(context, new TaskListener<List<RMRMixTags>>() {
            @Override
            public void onTaskSuccess(final List<RMRMixTags> result) {
                poolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        QuameVioDb rmrDb = QuameVioDb.getInstance();
                        ContentResolver cr = context.getContentResolver();
                        for (RMRMixTags rmrMixTag : result) {
                            rmrDb.addMixTags(cr, rmrMixTag);
                        }
                    }
                });
            }


            @Override
            public void onTaskFailure(Exception reason) {
            }


            @Override
            public void onTaskCancelled() {
            }
        });
        // The same comma-joined new ids used for the details request limit the tags request.
        task.setMixIds(mixIds);
        task.execute();
    }

    public static void getExistingDjs(final Context context) {
        GetExistingDjsTask task;
        task = new GetExistingDjsTask(context, new TaskListener<ArrayList<String>>() {
            @Override
            public void onTaskSuccess(final ArrayList<String> result) {
                // Unlike the other helpers, this new-id lookup runs on the callback thread, not on
                // the pool.
                QuameVioDb db = QuameVioDb.getInstance();
                String djIds = db.getNewDjIds(context.getContentResolver(), result);
                if(RMRUtils.isNotEmpty(djIds)){
                    getDjInfo(context, djIds);
                }
            }


            @Override
            public void onTaskFailure(Exception reason) {
            }


            @Override
            public void onTaskCancelled() {
            }
        });
        task.execute();
    }

    public static void getDjInfo(final Context context, String djIds) {
        GetDjInfoTask task;
        task = new GetDjInfoTask(context, djIds, new TaskListener<List<RMRDj>>() {
            @Override
            public void onTaskSuccess(final List<RMRDj> result) {
                poolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        QuameVioDb rmrDb = QuameVioDb.getInstance();
                        ContentResolver cr = context.getContentResolver();
                        for (RMRDj dj : result) {
                            rmrDb.addDj(cr, dj);
                        }
                    }
                });
            }


            @Override
            public void onTaskFailure(Exception reason) {
            }


            @Override
            public void onTaskCancelled() {
            }
        });
        task.execute();
    }

    public static void getFeatureToggle(final Context context) {
        // No listener is passed, so the base task drops the parsed result and only logs failures.
        GetFeatureToggle gft = new GetFeatureToggle(context, null);
        gft.execute();
    }

    public static void getHottestMixesIds(final Context context) {
        GetExistingMixesIdsTask task;
        task = new GetExistingMixesIdsTask(context, new TaskListener<ArrayList<String>>() {
            @Override
            public void onTaskSuccess(final ArrayList<String> result) {
                // TOP 40 Random
                List<String> mixIdsTopRandomTop = getTopForty(result);
                Collections.shuffle(mixIdsTopRandomTop, new Random(System.currentTimeMillis()));
                RMRPreferences.setHottestMixes(context, TextUtils.join(",", mixIdsTopRandomTop));

            }


            @Override
            public void onTaskFailure(Exception reason) {
            }


            @Override
            public void onTaskCancelled() {
            }
        });
        // Same flow as the latest list but sorted by weekly plays, and with no database step.
        task.setSortBy("weekly_plays");
        task.execute();
    }

    public static void getTopRatedMixesIds(final Context context) {
        GetExistingMixesIdsTask task;
        task = new GetExistingMixesIdsTask(context, new TaskListener<ArrayList<String>>() {
            @Override
            public void onTaskSuccess(final ArrayList<String> result) {
                // TOP 40 Random
                List<String> mixIdsTopRandomTop = getTopForty(result);
                Collections.shuffle(mixIdsTopRandomTop, new Random(System.currentTimeMillis()));
                RMRPreferences.setTopRatedMixes(context, TextUtils.join(",", mixIdsTopRandomTop));
            }


            @Override
            public void onTaskFailure(Exception reason) {
            }


            @Override
            public void onTaskCancelled() {
            }
        });
        task.setSortBy("rating");
        task.execute();
    }

    /**
     * Returns the list itself when it has up to 40 items, otherwise a view of the first 40: 50 ids
     * give subList(0, 40), indices 0 to 39. Changes to the view, such as the callers' shuffle,
     * write through to mixList.
     */
    private static List<String> getTopForty(ArrayList<String> mixList) {

        if (mixList.size() <= 40) {
            return mixList;
        }
        else {
            // With more than 40 items, size - 1 is at least 40, so this is always 40.
            int fortyPosition = Math.min(40, mixList.size() - 1);
            return mixList.subList(0, fortyPosition);
        }
    }
}
