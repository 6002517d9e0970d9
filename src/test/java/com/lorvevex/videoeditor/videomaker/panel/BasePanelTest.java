/*
 * Checks the panel lifecycle with an anonymous subclass whose attach step adds one child view, and
 * a listener that records each callback as a string. Attaching fires the opened callback. Closing
 * with true removes that child and fires the closed callback. Both callbacks carry the type given
 * to the constructor.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasePanelTest {

    /**
     * Attaching tells the editor which panel opened; closing empties the edit container and hands
     * the editor the panel type with the panel's own flag.
     */
    @Test
    public void attachOpensAndCloseEmptiesContainerAndReportsTypeAndFlag() {
        // Callbacks are appended in arrival order, so the single list comparison at the end checks
        // which callbacks fired, their arguments, and that opening came before closing.
        List<String> calls = new ArrayList<>();
        BasePanel.PanelListener listener = new BasePanel.PanelListener() {
            @Override
            public void onPanelOpened(int panelType) {
                calls.add("open " + panelType);
            }

            @Override
            public void onPanelClosed(int panelType, boolean fromCancel) {
                calls.add("close " + panelType + " " + fromCancel);
            }
        };
        FrameLayout editPanel = new FrameLayout(RuntimeEnvironment.getApplication());
        // The 8 passed here is the panel type that both recorded callbacks must echo.
        BasePanel panel = new BasePanel(RuntimeEnvironment.getApplication(), listener, 8) {
            @Override
            public void attachToContainer(android.view.ViewGroup container, int width, int height) {
                super.attachToContainer(container, width, height);
                // Without this child, close would have nothing to remove. The count check that
                // follows shows the child lands in the edit panel passed to the attach call.
                this.container.addView(new View(context));
            }

            @Override
            public void onTouch(MotionEvent event) {
            }
        };

        panel.attachToContainer(editPanel, 0, 0);
        // Checked before closing, so the later count of zero proves that close emptied the
        // container.
        assertEquals(1, editPanel.getChildCount());
        panel.close(true);

        assertEquals(0, editPanel.getChildCount());
        assertEquals(List.of("open 8", "close 8 true"), calls);
    }
}
