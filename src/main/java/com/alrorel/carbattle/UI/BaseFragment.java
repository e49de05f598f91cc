/*
 * Base class for the app's screen fragments: it puts fragments into the mainContent container and
 * gives subclasses access to the host MainActivity. OpenFragment replaces whatever mainContent
 * shows, while AddFragment stacks a fragment on top of it. Both reuse a fragment the
 * FragmentManager already holds under the same tag, and both push the transaction onto the back
 * stack so Back undoes it. The overloads without a tag use the fragment's simple class name.
 * Subclasses call findViewsById before initEventsAndControls, because the latter draws the carbon
 * background into the ImageView that the former looks up.
 */
package com.alrorel.carbattle.UI;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alrorel.carbattle.BL.Amazon.Manager.ManagerCollection;
import com.alrorel.carbattle.BL.PictureLoader;
import com.alrorel.carbattle.BL.Threading.TaskFactory;
import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;

public class BaseFragment extends Fragment implements IFragment{

    private static final String TAG = BaseFragment.class.getSimpleName();

    protected ImageView mBackground;

    /**
     * Shared with subclasses for background work; BattlePageFragment uses it to pick cars and to
     * save votes.
     */
    protected TaskFactory mTaskFactory = new TaskFactory();

    public void OpenFragment(Fragment frag, String Tag) {
        Log.d(TAG, "Open new fragment");
        OpenFragment(getFragmentManager(), frag, Tag);
    }

    public void OpenFragment(Fragment frag) {
        Log.d(TAG, "Open new fragment");
        OpenFragment(getFragmentManager(), frag, frag.getClass().getSimpleName());
    }

    /**
     * If the manager already holds a fragment under Tag, that instance is shown again and the
     * passed-in fragment is ignored. The back-stack entry has no name, so each call adds one more
     * Back step.
     */
    public static void OpenFragment(FragmentManager fragMan, Fragment fragment, String Tag) {
        Log.d(TAG, "Open new fragment (static)");
        FragmentTransaction ft = fragMan.beginTransaction();
        Fragment frag = fragMan.findFragmentByTag(Tag);

        if (frag == null) {
            Log.d(TAG, "Fragment " + Tag + " erstmalig geöffnet ");
            frag = fragment;
        } else {
            Log.d(TAG, "Fragment " + Tag + " bereits geöffnet ");
        }

        ft.replace(R.id.mainContent, frag, Tag);
        ft.addToBackStack(null);
        ft.commit();

    }

    /**
     * Works like OpenFragment, but adds on top of mainContent and leaves the current fragment
     * underneath. A fragment still added under the tag can't be added twice, so fragment is added
     * in its place.
     */
    public static void AddFragment(FragmentManager fragMan, Fragment fragment, String Tag) {
        Log.d(TAG, "Open new fragment (static)");
        FragmentTransaction ft = fragMan.beginTransaction();
        Fragment frag = fragMan.findFragmentByTag(Tag);
        if (frag == null || frag.isAdded()) {
            Log.d(TAG, "Fragment " + Tag + " erstmalig geöffnet ");
            frag = fragment;
        } else {
            Log.d(TAG, "Fragment " + Tag + " bereits geöffnet ");
        }
        ft.add(R.id.mainContent, frag, Tag);
        ft.addToBackStack(null);
        ft.commit();

    }

    public static void OpenFragment(FragmentManager fragMan, Fragment frag) {

        OpenFragment(fragMan, frag, frag.getClass().getSimpleName());
    }

    public static void AddFragment(FragmentManager fragMan, Fragment frag) {

        AddFragment(fragMan, frag, frag.getClass().getSimpleName());
    }


    /**
     * Requires the fragment to be attached to a MainActivity, because the host activity is cast to
     * that type.
     */
    public void setTitle(String title){
         MainActivity m = (MainActivity) getActivity();
        m.SetTitle(title);
    }

    /**
     * Reads the field straight off the host MainActivity, so it only works while the fragment is
     * attached. BattlePageFragment also calls it from background tasks.
     */
    public ManagerCollection getManagerCollection() {
        return (((MainActivity) getActivity()).ManagerCollection);
    }

    @Override
    public void findViewsById(View v) {
        mBackground = (ImageView) v.findViewById(R.id.background);
    }

    @Override
    public void initEventsAndControls()  {

        PictureLoader.displayImage(getResources(), mBackground, R.drawable.carbon, PictureLoader.PictureType.Fullscreen);
    }
}
