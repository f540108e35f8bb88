/*
 * Hosts the circle-cover UI as a small screen state machine. mCurrentScreen records which fragment
 * fills fragment_container, and each move method sets it before replacing that fragment. Creation
 * shows a splash image and posts a delayed runnable that chooses the first real screen from the
 * login and mix state; onResume re-arms that timer and onPause cancels it. Fragment callbacks push
 * detail screens onto the back stack or pop back to the mix pager. Opening the cover maps the
 * current screen to an activity in the main app, which is launched with reorder-to-front before
 * this activity finishes.
 */
package com.quamevio.quickcircle2;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quamevio.quickcircle2.fragments.QCircleEditMixFragment;
import com.quamevio.quickcircle2.fragments.QCircleMixesFragment;
import com.quamevio.quickcircle2.fragments.QCircleStaticImageFragment;
import com.quamevio.quickcircle2.utils.RMRUtils;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.WelcomeActivity;
import com.quamevio.quamevio.models.RMRMix;

public class QCircleMainActivity extends QCircleActivity implements QCircleMixesFragment.OnFragmentInteractionListener,
        QCircleEditMixFragment.OnFragmentInteractionListener,
        QCircleStaticImageFragment.OnFragmentInteractionListener {

    private final boolean SHOW_SPLASH_SCREEN = true;
    /**
     * Splash delay in milliseconds, used both for the first post and when onResume re-arms the
     * timer.
     */
    private final int SPLASH_DISPLAY_MILLIS = 2000;

    /**
     * Each state the circle UI can be in; onCaseOpened, onResume and onCloseStaticImage branch on
     * it.
     */
    enum Screen {
        Splash,
        RequireLogin,
        RequireMixes,
        MixPager,
        AddMoreMixes,
        GoPremium,
        Share,
        DownloadMix,
        EditMix
    }

    private Screen mCurrentScreen;
    /**
     * Set through onMixSelected and null until then; passed to the edit fragment and to the mix
     * exit intents.
     */
    private RMRMix mSelectedMix;

    /**
     * The Handler is created while the activity is constructed, so the splash runnable runs on
     * that same thread.
     */
    private final Handler mSplashHandler = new Handler();
    private final Runnable mSplashRunnable = new Runnable() {
        @Override
        public void run() {
            moveToInitialScreen();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before showSplashScreen, because the transaction targets
        // fragment_container inside it, and the overridden setContentView applies the circle mask.
        setContentView(R.layout.activity_qcircle_main);

        showSplashScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs only while the splash is still showing: removing first leaves a single pending
        // runnable, so a resume after a pause restarts the full 2000 ms wait instead of posting a
        // duplicate.
        if (mCurrentScreen == Screen.Splash) {
            mSplashHandler.removeCallbacks(mSplashRunnable);
            mSplashHandler.postDelayed(mSplashRunnable, SPLASH_DISPLAY_MILLIS);
        }
    }

    @Override
    protected void onPause() {
        // Cancelling here keeps moveToInitialScreen from running while the activity is paused.
        mSplashHandler.removeCallbacks(mSplashRunnable);
        super.onPause();
    }

    @Override
    protected void onCaseOpened() {
        // Each screen maps to a matching destination in the main app, and Splash falls through to
        // the welcome screen; for example, on DownloadMix, opening the cover starts mix details
        // for the selected mix.
        if (mCurrentScreen == Screen.RequireLogin) {
            exitToAppWelcomeScreen();
        } else if (mCurrentScreen == Screen.RequireMixes || mCurrentScreen == Screen.AddMoreMixes) {
            exitToAppSearchMixesScreen();
        } else if (mCurrentScreen == Screen.GoPremium) {
            exitToAppAccountScreen();
        } else if (mCurrentScreen == Screen.Share) {
            exitToAppShareScreen();
        } else if (mCurrentScreen == Screen.MixPager) {
            exitToAppMixDetailsScreen();
        }else if (mCurrentScreen == Screen.DownloadMix) {
            exitToAppMixDetailsScreen();
        }else if (mCurrentScreen == Screen.EditMix) {
            exitToAppMixDetailsScreen();
        } else {
            exitToAppWelcomeScreen();
        }
    }

    @Override
    public void onSwipeUp() {
        // Premium users with already downloaded mixes directly go to the mixer view
        // Rest of users go to the Go Premium view if not premium, to Download the Mix
        if (RMRUtils.isPremiumUser(this)) {
            if (RMRUtils.hasDownloadedMix(this, mSelectedMix)) {
                moveToEditMix();
            } else {
                moveToDownloadMix();
            }
        } else {
            moveToGoPremium();
        }
    }

    @Override
    public void onShowAddMoreMixes() {
        moveToAddMoreMixes();
    }

    @Override
    public void onShowShare() {
        moveToShare();
    }

    @Override
    public void onMixSelected(RMRMix mix) {
        mSelectedMix = mix;
    }

    @Override
    public void onBackFromEditMix() {
        moveBackToMixes();
    }

    @Override
    public void onCloseStaticImage() {
        // Only the static-image screens pushed onto the back stack close back to the pager; on
        // Splash, RequireLogin, RequireMixes, MixPager or EditMix the close is ignored.
        if (mCurrentScreen == Screen.GoPremium || mCurrentScreen == Screen.AddMoreMixes || mCurrentScreen == Screen.DownloadMix || mCurrentScreen == Screen.Share) {
            moveBackToMixes();
        }
    }

    @Override
    public void onLogoTouched() {
        exitToMenu();
    }

    private void showSplashScreen() {
        mCurrentScreen = Screen.Splash;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, R.anim.qcircle_fade_out);
        // The splash has no enter animation (0) and fades out when it is replaced.
        transaction.replace(R.id.fragment_container, QCircleStaticImageFragment.newInstance(QCircleStaticImageFragment.Type.Splash)).commit();


        // First arming of the timer; onResume, which follows onCreate, removes and re-posts it, so
        // only one remains pending.
        mSplashHandler.postDelayed(mSplashRunnable, SPLASH_DISPLAY_MILLIS);
    }

    private void moveToInitialScreen() {
        // Login is checked before mixes, so a logged-out user sees RequireLogin even if mixes
        // exist.
        if (!RMRUtils.isUserLoggedIn(this)) {
            mCurrentScreen = Screen.RequireLogin;

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.qcircle_fade_in, R.anim.qcircle_fade_out);
            transaction.replace(R.id.fragment_container, QCircleStaticImageFragment.newInstance(QCircleStaticImageFragment.Type.RequireLogin)).commit();
        } else if (!RMRUtils.hasMixes(this)) {
            mCurrentScreen = Screen.RequireMixes;

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.qcircle_fade_in, R.anim.qcircle_fade_out);
            transaction.replace(R.id.fragment_container, QCircleStaticImageFragment.newInstance(QCircleStaticImageFragment.Type.RequireMixes)).commit();
        } else {
            moveToMixes();
        }
    }

    private void moveToMixes() {
        mCurrentScreen = Screen.MixPager;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.qcircle_fade_in, R.anim.qcircle_fade_out);
        // commitAllowingStateLoss does not throw if the state has already been saved; the pager is
        // not added to the back stack, so it is the entry that moveBackToMixes returns to.
        transaction.replace(R.id.fragment_container, QCircleMixesFragment.newInstance()).commitAllowingStateLoss();
    }

    private void moveToEditMix() {
        mCurrentScreen = Screen.EditMix;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.qcircle_flip_bottom_in, R.anim.qcircle_flip_bottom_out, R.anim.qcircle_flip_top_in, R.anim.qcircle_flip_top_out);
        // The back-stack entry lets moveBackToMixes pop it, and the third and fourth animations
        // play the reverse flip on that pop.
        transaction.addToBackStack("moveToEditMix");
        transaction.replace(R.id.fragment_container, QCircleEditMixFragment.newInstance(mSelectedMix)).commitAllowingStateLoss();
    }

    private void moveBackToMixes() {
        mCurrentScreen = Screen.MixPager;
        // popBackStack runs asynchronously, while mCurrentScreen changes at once, on the basis
        // that the popped entry was pushed over the pager.
        getFragmentManager().popBackStack();
    }

    private void moveToAddMoreMixes() {
        mCurrentScreen = Screen.AddMoreMixes;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Horizontal slides; the pop pair reverses the direction.
        transaction.setCustomAnimations(R.anim.qcircle_enter_from_right, R.anim.qcircle_exit_to_left, R.anim.qcircle_enter_from_left, R.anim.qcircle_exit_to_right);
        transaction.addToBackStack("moveToAddMoreMixes");
        transaction.replace(R.id.fragment_container, QCircleStaticImageFragment.newInstance(QCircleStaticImageFragment.Type.AddMixes)).commit();
    }

    private void moveToShare() {
        mCurrentScreen = Screen.Share;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.qcircle_enter_from_right, R.anim.qcircle_exit_to_left, R.anim.qcircle_enter_from_left, R.anim.qcircle_exit_to_right);
        transaction.addToBackStack("moveToShare");
        transaction.replace(R.id.fragment_container, QCircleStaticImageFragment.newInstance(QCircleStaticImageFragment.Type.Share)).commit();
    }

    private void moveToDownloadMix() {
        mCurrentScreen = Screen.DownloadMix;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.qcircle_flip_bottom_in, R.anim.qcircle_flip_bottom_out, R.anim.qcircle_flip_top_in, R.anim.qcircle_flip_top_out);
        transaction.addToBackStack("moveToDownloadMix");
        transaction.replace(R.id.fragment_container, QCircleStaticImageFragment.newInstance(QCircleStaticImageFragment.Type.DownloadMix)).commit();
    }

    private void moveToGoPremium() {
        mCurrentScreen = Screen.GoPremium;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.qcircle_flip_bottom_in, R.anim.qcircle_flip_bottom_out, R.anim.qcircle_flip_top_in, R.anim.qcircle_flip_top_out);
        transaction.addToBackStack("moveToGoPremium");
        transaction.replace(R.id.fragment_container, QCircleStaticImageFragment.newInstance(QCircleStaticImageFragment.Type.GoPremium)).commit();
    }

    private void exitToAppWelcomeScreen() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        exitToAppWithIntent(intent);
    }

    private void exitToAppSearchMixesScreen() {
        Intent intent = new Intent(this, NavigationActivity.class);
        // The display_fragment value is passed through as it is, and the target activity
        // interprets it.
        intent.putExtra("display_fragment", 2);
        exitToAppWithIntent(intent);
    }

    private void exitToAppAccountScreen() {
        Intent intent = new Intent(this, NavigationActivity.class);
        intent.putExtra("display_fragment", 5);
        exitToAppWithIntent(intent);
    }

    private void exitToAppShareScreen() {
        Intent intent = new Intent(this, NavigationActivity.class);
        intent.putExtra("display_fragment", 15);
        exitToAppWithIntent(intent);
    }

    private void exitToAppNowPlayingScreen() {
        Intent intent = new Intent(this, MixContentActivity.class);
        intent.putExtra("display_view", 3);
        intent.putExtra("Mix", mSelectedMix);
        exitToAppWithIntent(intent);
    }

    private void exitToAppMixDetailsScreen() {
        Intent intent = new Intent(this, MixContentActivity.class);
        intent.putExtra("display_view", 13);
        // Carries whatever mix onMixSelected last stored.
        intent.putExtra("Mix", mSelectedMix);
        exitToAppWithIntent(intent);
    }

    private void exitToAppWithIntent(Intent intent) {
        // REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
        // stacking a new one, and finish then closes the circle UI.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    private void exitToMenu() {
        // Closes the circle UI without launching anything in the main app.
        finish();
    }
}
