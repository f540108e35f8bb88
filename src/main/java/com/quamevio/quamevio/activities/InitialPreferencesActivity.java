/*
 * Guides the user through a series of preference fragments, and each fragment reports its picks
 * back through call(). An intent extra picks one of two flows. In explore mode, genre, activities,
 * workout intensity and (first time only) fitness goal build up a nested map that is posted to the
 * server; on success the app fetches user info and recommended mixes, then opens the navigation
 * screen. In the other mode, genre, mood and activity picks score every locally stored mix by its
 * tags on a background thread, queue the top 25 and open the best one. Each fragment swap updates
 * the progress ring and status labels.
 */
package com.quamevio.quamevio.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.RMRApplication;
import com.quamevio.quamevio.dialogs.SkipFancyDialog;
import com.quamevio.quamevio.fragments.BaseInitialPreferencesFragment;
import com.quamevio.quamevio.fragments.SelectActivitiesFragment;
import com.quamevio.quamevio.fragments.SelectFitnessGoalFragment;
import com.quamevio.quamevio.fragments.SelectGenreFragment;
import com.quamevio.quamevio.fragments.SelectGetMovingActivitiesFragment;
import com.quamevio.quamevio.fragments.SelectMoodFragment;
import com.quamevio.quamevio.fragments.SelectWorkoutIntensityFragment;
import com.quamevio.quamevio.interfaces.Callback;
import com.quamevio.quamevio.interfaces.InitialPreference;
import com.quamevio.quamevio.interfaces.InitialPreferencePlus;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRMixTag;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.PostInitialPreferences;
import com.quamevio.quamevio.tasks.wsaccess.BaseVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.APIUtils;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.widgets.CircularProgressView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initial Preferences Activity. Lets the user select his preferences step by step.
 */

public class InitialPreferencesActivity extends BaseActivity implements Callback<InitialPreferencesActivity.PreferencesDataTransfer> {
    /**
     * Intent extra key that selects the explore flow; onCreate treats a missing extra as true.
     */
    public static final String SHOULD_EXECUTE_EXPLORE = "SHOULD_EXECUTE_EXPLORE";
    public static final String IS_FIRST_TIME = "IS_FIRST_TIME";

    /**
     * Overwritten in onCreate from the intent; call() reads it to route every fragment result.
     */
    private boolean isExecutingExplore = true;
    private boolean isFirstTime = false;
    private CircularProgressView progressView;

    /**
     * Request body for the explore flow; processExplore creates "user_favorites" (a map) and
     * "user_preferences" (a list of single-key maps) when first needed, and answers build up here
     * across steps.
     */
    private HashMap<String, Object> exploreMap = new HashMap<>();
    /**
     * Holds exactly one chosen preference under each of "genre", "mood" and "activity"; the
     * background scoring in getFilteredList reads it, so all three must be filled before that task
     * starts.
     */
    private HashMap<String, InitialPreference> letsGetMovingMap = new HashMap<>();

    private TextView leftStatusView;
    private TextView rightStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_preferences);

        // Explore defaults to true and first-time defaults to false when the launching intent
        // omits the extras.
        isExecutingExplore = getIntent().getBooleanExtra(SHOULD_EXECUTE_EXPLORE, true);
        isFirstTime = getIntent().getBooleanExtra(IS_FIRST_TIME, false);

        leftStatusView = (TextView) findViewById(R.id.leftStatusView);
        leftStatusView.setTypeface(FontLoader.LOBSTER_BOLD_ITALIC.getTypeFace());
        rightStatusView = (TextView) findViewById(R.id.rightStatusView);
        rightStatusView.setTypeface(FontLoader.LOBSTER_BOLD_ITALIC.getTypeFace());

        progressView = (CircularProgressView) findViewById(R.id.progressBar);
        progressView.setColor(ContextCompat.getColor(this, R.color.light_blue));
        progressView.setWidth(RMRUtils.toPixel(this, 2.8f));
        progressView.setPadding(RMRUtils.toPixel(this, 4.0f));

        final View disc = findViewById(R.id.disc);
        // Posted so it runs after layout; before that the disc reports a width and height of 0 and
        // the ring would collapse.
        disc.post(new Runnable() {
            @Override
            public void run() {
                int padding = RMRUtils.toPixel(InitialPreferencesActivity.this, 10);
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) progressView.getLayoutParams();
                // The ring is sized to the disc plus 10dp converted to pixels, and the radius is
                // then taken from the new width.
                lp.width = disc.getWidth() + padding;
                lp.height = disc.getHeight() + padding;
                progressView.setLayoutParams(lp);
                progressView.setRadius(lp.width);
            }
        });

        // Genre is the first step in both flows.
        replaceFragment(new SelectGenreFragment());

        // Skip is offered only in the explore flow; in the other flow the button is removed from
        // the layout.
        if (isExecutingExplore()) {
            findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog fancyDialog = new SkipFancyDialog(InitialPreferencesActivity.this);
                    fancyDialog.setOwnerActivity(InitialPreferencesActivity.this);
                    fancyDialog.show();
                }
            });
        } else {
            findViewById(R.id.skip).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RMRApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RMRApplication.activityPaused();
    }

    /**
     * Sets the ring angle from the incoming fragment's progress and hides both status labels so
     * the fragment can show the ones it needs; replace keeps a single step fragment in the
     * container.
     */
    private void replaceFragment(BaseInitialPreferencesFragment fragment) {
        progressView.setAngle(fragment.getProgressPer360());
        progressView.invalidate();
        leftStatusView.setVisibility(View.GONE);
        rightStatusView.setVisibility(View.GONE);
        fragment.setStatus(leftStatusView, rightStatusView);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.fragmentContainer, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Disable back event
    }

    /**
     * Entry point for every step fragment; the flow chosen in onCreate decides which handler
     * interprets the data.
     */
    @Override
    public void call(PreferencesDataTransfer preferencesDataTransfer) {
        if (isExecutingExplore()) {
            processExplore(preferencesDataTransfer);
        } else {
            processLetsGetMoving(preferencesDataTransfer);
        }
    }

    public boolean isExecutingExplore() {
        return isExecutingExplore;
    }

    /**
     * Steps are identified by comparing dataFromClass with ==, so a sender that matches no branch
     * changes nothing except the lazy creation of the two containers.
     */
    private void processExplore(PreferencesDataTransfer preferencesDataTransfer) {
        HashMap<String, Object> userFavoritesMap = (HashMap<String, Object>) exploreMap.get("user_favorites");
        if (userFavoritesMap == null) {
            userFavoritesMap = new HashMap<>();
            exploreMap.put("user_favorites", userFavoritesMap);
        }
        List<HashMap<String, Object>> userPrefsMixList = (List<HashMap<String, Object>>) exploreMap.get("user_preferences");
        if (userPrefsMixList == null) {
            userPrefsMixList = new ArrayList<>();
            exploreMap.put("user_preferences", userPrefsMixList);
        }

        List<InitialPreference> data = preferencesDataTransfer.data;
        if (preferencesDataTransfer.dataFromClass == SelectGenreFragment.class) {
            List<String> genreCodeList = new ArrayList<>();
            for (InitialPreference preference :
                    data) {
                // Each preference's name is stored, so picking two genres gives
                // user_favorites.genre = [name1, name2].
                genreCodeList.add(preference.getName());
            }
            userFavoritesMap.put("genre", genreCodeList);
            replaceFragment(new SelectActivitiesFragment());
        } else if (preferencesDataTransfer.dataFromClass == SelectActivitiesFragment.class) {
            List<String> activityCodeList = new ArrayList<>();
            // Turns true if any selected name equals "running_activity" and never goes back to
            // false; the intensity fragment receives it as the IS_RUNNING argument.
            boolean isRunning = false;
            for (InitialPreference preference :
                    data) {
                activityCodeList.add(preference.getName());
                if (!isRunning) {
                    isRunning = "running_activity".equals(preference.getName());
                }
            }
            userFavoritesMap.put("activity", activityCodeList);
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_RUNNING", isRunning);
            SelectWorkoutIntensityFragment workoutIntensityFragment = new SelectWorkoutIntensityFragment();
            workoutIntensityFragment.setArguments(bundle);
            replaceFragment(workoutIntensityFragment);
        } else if (preferencesDataTransfer.dataFromClass == SelectWorkoutIntensityFragment.class) {
            HashMap<String, Object> workoutIntensityMap = new HashMap<>();
            // Only the first selection is read, so data must hold at least one item; the result is
            // appended as its own map, e.g. [{"workout_intensity": x}, {"fitness_goal": y}].
            workoutIntensityMap.put("workout_intensity", data.get(0).getName());
            userPrefsMixList.add(workoutIntensityMap);

            // The fitness goal step appears only on the first run; otherwise the preferences are
            // posted right after intensity.
            if (isFirstTime) {
                replaceFragment(new SelectFitnessGoalFragment());
            } else {
                postJSONForExplore(1);
            }
        } else if (preferencesDataTransfer.dataFromClass == SelectFitnessGoalFragment.class) {
            HashMap<String, Object> workoutIntensityMap = new HashMap<>();
            workoutIntensityMap.put("fitness_goal", data.get(0).getName());
            userPrefsMixList.add(workoutIntensityMap);

            postJSONForExplore(1);
        }
    }

    /**
     * tryCount counts attempts in the current round, and the JSON is rebuilt from exploreMap on
     * each attempt. Example: attempt 1 fails, so handleErrorCase posts again with 2; if that fails
     * too, the error dialog appears.
     */
    private void postJSONForExplore(final int tryCount) {
        JSONObject jsonObject = new JSONObject(exploreMap);
        // One progress dialog per attempt; every path dismisses it before retrying or moving on,
        // so dialogs do not stack.
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.processing));
        int userId = QuameVioDb.getInstance().getActiveUser(getContentResolver()).getUserId();
        BaseVolleyTask<JSONObject, JSONObject> task = new PostInitialPreferences(this, userId, jsonObject, new TaskListener<JSONObject>() {
            @Override
            public void onTaskSuccess(JSONObject response) throws IOException, JSONException {
                // The has-preferences flag is set as soon as the post succeeds, before the
                // follow-up fetch, so it stays true even if that fetch fails.
                RMRPreferences.setHasPreferences(getThis(), true);
                onComplete(true);
            }

            @Override
            public void onTaskFailure(Exception e) {
                onComplete(false);
            }

            @Override
            public void onTaskCancelled() {
                onComplete(false);
            }

            private void onComplete(final boolean success) {
                if (!success) {
                    dialog.dismiss();
                    handleErrorCase();
                } else {
                    // A failure of this second request also goes through handleErrorCase, which
                    // posts the preferences again rather than retrying only the fetch.
                    APIUtils.fetchUserInfoAndRecommendedMixes(getThis(), false, new Callback<Boolean>() {
                        @Override
                        public void call(Boolean isSuccess) {
                            dialog.dismiss();
                            if (!isSuccess) {
                                handleErrorCase();
                            } else {
                                proceedToNavigationActivity(true);
                            }
                        }
                    });
                }
            }

            private void handleErrorCase() {
                if (tryCount > 1) {
                    showErrorDialog();
                } else {
                    postJSONForExplore(tryCount + 1);
                }
            }
        });

        task.setShouldBeCached(false);
        task.execute();
    }

    /**
     * Retry starts a fresh round at tryCount 1, allowing two more automatic attempts; proceeding
     * passes false, so no overlay is requested.
     */
    private void showErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.network_error)
                .setMessage(R.string.saving_preferences_error)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postJSONForExplore(1);
                    }
                })
                .setNegativeButton(R.string.proceed_without_them, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        proceedToNavigationActivity(false);
                    }
                }).create().show();
    }

    private void proceedToNavigationActivity(boolean shouldShowOverLayView) {
        Intent intent = RMRUtils.getIntent(this, null);
        if (intent != null) {
            // The overlay is requested only when saving succeeded and this is the first run; if
            // RMRUtils.getIntent returns null, nothing starts and this activity stays open.
            intent.putExtra("SHOULD_SHOW_OVERLAY_VIEW", shouldShowOverLayView && isFirstTime);
            intent.putExtra("FROM_INITIAL_PREFERENCES", true);
            startActivity(intent);
            finish();
        }
    }

    private void processLetsGetMoving(final PreferencesDataTransfer preferencesDataTransfer) {
        // Every step of this flow uses only the first selection, so the list must not be empty.
        InitialPreference preference = preferencesDataTransfer.data.get(0);
        if (preferencesDataTransfer.dataFromClass == SelectGenreFragment.class) {
            letsGetMovingMap.put("genre", preference);
            replaceFragment(new SelectMoodFragment());
        } else if (preferencesDataTransfer.dataFromClass == SelectMoodFragment.class) {
            letsGetMovingMap.put("mood", preference);
            replaceFragment(new SelectGetMovingActivitiesFragment());
        } else if (preferencesDataTransfer.dataFromClass == SelectGetMovingActivitiesFragment.class) {
            // The activity step needs the tag list that InitialPreferencePlus provides; any other
            // type returns silently before the progress dialog is shown.
            if (!(preference instanceof InitialPreferencePlus)) {
                return;
            }
            letsGetMovingMap.put("activity", (InitialPreferencePlus) preference);
            final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.processing));
            // Database reads and scoring run on the thread pool, and onPostExecute runs back on
            // the main thread to dismiss the dialog and navigate.
            new AsyncTask<Void, Void, List<RMRMix>>() {
                // Holds the start time set in doInBackground, then in onPostExecute is reused as
                // the elapsed time for the debug log.
                private long startMillis = 0;

                @Override
                protected void onPostExecute(List<RMRMix> rmrMixList) {
                    super.onPostExecute(rmrMixList);
                    // With no mix scoring above zero, an uncancelable dialog explains the result
                    // and OK sends the user to the default screen.
                    if (RMRUtils.isEmpty(rmrMixList)) {
                        dialog.dismiss();
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.unique_taste_title)
                                .setMessage(R.string.unique_taste_message)
                                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        startActivity(RMRUtils.getIntent(getActivity(), null));
                                        dialogInterface.dismiss();
                                        finish();
                                    }
                                }).setCancelable(false).create().show();
                    } else {
                        final Intent intent = new Intent(InitialPreferencesActivity.this, MixContentActivity.class);
                        // Index 0 holds the highest-scoring mix because the list was sorted by
                        // descending weight.
                        intent.putExtra("Mix", rmrMixList.get(0));
                        intent.putExtra("display_view", 15);
                        intent.putExtra("COMES_FROM_INITIAL_PREFERENCES", true);
                        startActivity(intent);
                        dialog.dismiss();
                        finish();

                        // Example: a start of 1000 and an end of 4500 give 3500, logged as 3.5
                        // secs.
                        startMillis = System.currentTimeMillis() - startMillis;
                        Log.d("RMR", "onPostExecute: " + ((float) startMillis / (float) 1000) + " secs");
                    }
                }

                @Override
                protected List<RMRMix> doInBackground(Void... voids) {
                    // Keeps at most the top 25 mixes, and their ids are queued in the same order.
                    startMillis = System.currentTimeMillis();
                    List<RMRMix> rmrMixList = new ArrayList<>();
                    List<RMRMixWeighted> filteredList = getFilteredList();
                    List<String> mixIdList = new ArrayList<>();
                    for (RMRMixWeighted item : filteredList) {
                        rmrMixList.add(item.mix);
                        mixIdList.add(String.valueOf(item.mix.getMixId()));
                        // Stops right after the 25th mix is added.
                        if (rmrMixList.size() >= 25) {
                            break;
                        }
                    }
                    QuameVioDb.getInstance().createMixQueue(getContentResolver(), mixIdList.toArray(new String[mixIdList.size()]));
                    return rmrMixList;
                }

                // Scores each stored mix from its tags. Genre and mood weights are summed over
                // tags whose value matches the chosen code, ignoring case. Activity takes the
                // largest weight among tags found in the chosen activity's tag list, with a
                // case-sensitive match. Example: a matching genre tag of 3, a matching mood tag of
                // 2 and activity tags of 4 and 5 give 3+2+5=10.
                private List<RMRMixWeighted> getFilteredList() {
                    List<RMRMix> mixList = QuameVioDb.getInstance().getAllMixes(getContentResolver());
                    List<RMRMixWeighted> mixWeightedList = new ArrayList<>();
                    for (RMRMix mix : mixList) {
                        Iterator<RMRMixTag> mixTagIterator = QuameVioDb.getInstance().getMixTags(getContentResolver(), mix.getMixId()).iterator();
                        int totalWeight = 0;
                        int wGenre = 0;
                        int wMood = 0;
                        int wActivity = 0;
                        RMRMixTag mixTag;
                        while (mixTagIterator.hasNext()) {
                            mixTag = mixTagIterator.next();
                            if ("genre".equalsIgnoreCase(mixTag.getTagType()) && mixTag.getTag().equalsIgnoreCase(letsGetMovingMap.get("genre").getCode())) {
                                wGenre += mixTag.getWeight();
                            }
                            if ("mood".equalsIgnoreCase(mixTag.getTagType()) && mixTag.getTag().equalsIgnoreCase(letsGetMovingMap.get("mood").getCode())) {
                                wMood += mixTag.getWeight();
                            }
                            if ("activity".equalsIgnoreCase(mixTag.getTagType()) && Arrays.asList(((InitialPreferencePlus) letsGetMovingMap.get("activity")).getTags()).contains(mixTag.getTag())) {
                                wActivity = Math.max(wActivity, mixTag.getWeight());
                            }
                        }
                        totalWeight = wGenre + wMood + wActivity;
                        // Mixes with no matching tag score 0 and are dropped.
                        if (totalWeight > 0) {
                            mixWeightedList.add(new RMRMixWeighted(totalWeight, mix));
                        }
                    }
                    // Collections.sort is stable, so mixes with equal weight keep the order
                    // getAllMixes returned.
                    Collections.sort(mixWeightedList);
                    return mixWeightedList;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Pairs a mix with its tag score so the list can be sorted with the best match first.
     */
    private class RMRMixWeighted implements Comparable<RMRMixWeighted> {
        private RMRMix mix;
        private int weight;

        private RMRMixWeighted(int weight, RMRMix mix) {
            this.weight = weight;
            this.mix = mix;
        }

        // Sorts by descending weight
        @Override
        public int compareTo(RMRMixWeighted o) {
            // Example: for weights 10 and 7, 10<7 is false and they are not equal, so it returns
            // -1 and 10 sorts first.
            return weight < o.weight ? 1 : weight == o.weight ? 0 : -1;
        }
    }

    /**
     * Gives anonymous listeners the activity itself, since this inside them refers to the
     * listener.
     */
    private AppCompatActivity getThis() {
        return this;
    }

    /**
     * Use this to pass the data from one class to the other.
     */
    public static class PreferencesDataTransfer {
        /**
         * Names the step that sent the data; the handlers compare it by identity with the fragment
         * classes.
         */
        private Class<? extends BaseInitialPreferencesFragment> dataFromClass;
        /**
         * The user's selections; the single-choice steps read only element 0.
         */
        private List<InitialPreference> data;

        public PreferencesDataTransfer(Class<? extends BaseInitialPreferencesFragment> dataFromClass, List<InitialPreference> data) {
            this.dataFromClass = dataFromClass;
            this.data = data;
        }
    }
}
