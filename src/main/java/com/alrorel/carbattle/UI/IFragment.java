/*
 * Two setup steps every screen fragment implements: view lookup, then event wiring.
 */
package com.alrorel.carbattle.UI;

import android.view.View;

import java.io.IOException;

public interface IFragment {
    void findViewsById(View v);

    void initEventsAndControls() throws IOException, InterruptedException;
}
