/*
 * Shows the notice list of a NoticeTmpModel as vertically rolling titles. bindData wraps the list
 * in a DataSetAdapter, hands it to the rolling view and starts rolling when there is more than one
 * notice; stop halts the rolling. As each title is fetched for display, the buglet at the view's
 * current index is recorded as the model's selected item.
 */
package com.pelverix.holder;

import android.view.View;

import com.pelverix.R;
import com.pelverix.model.JXBuglet;
import com.pelverix.model.NoticeTmpModel;
import com.pelverix.widget.DataSetAdapter;
import com.pelverix.widget.VerticalRollingTextView;

import java.util.List;

public class HotHolder11 extends HotHolderBase<NoticeTmpModel> {

    VerticalRollingTextView rollingText;
    private DataSetAdapter<JXBuglet> adapter;
    private List<JXBuglet> adapterList;

    @Override
    public void initViews(View itemView) {
        rollingText = (VerticalRollingTextView) itemView.findViewById(R.id.item_hot_11_title_tv);

    }

    @Override
    public void bindData() {
        try {
            // Any failure while binding, such as no data being bound, is printed and the binding
            // is skipped.
            final List<JXBuglet> buglets = getData().getLst();

            // An empty or missing list leaves the view as it was.
            if (buglets == null || buglets.size() == 0) return;

            // The adapter is built over the list bound; a recycled holder bound to another list
            // gets a new one.
            boolean newList = adapterList != buglets;
            // Lists are compared by identity, so an equal but different list instance also builds
            // a new adapter.
            if (newList) {
                adapterList = buglets;
                adapter = new DataSetAdapter<JXBuglet>(buglets) {
                    @Override
                    protected String getText(JXBuglet item) {
                        // Keeps the model's selected item in step with what the rolling view
                        // shows.
                        HotHolder11.this.getData().setSelItem(buglets.get(rollingText.getCurrentIndex()));
                        return item.getTitle();
                    }
                };
            }

            // Rebinding the same list while the text is rolling leaves it running instead of
            // restarting it.
            if (rollingText.isRunning() && !newList) return;

            rollingText.setDataSetAdapter(adapter);
            // A single notice is set on the view but not rolled.
            if (buglets.size() > 1)
                rollingText.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindCovers() {

    }

    @Override
    public void stop() {
        super.stop();
        // Exceptions here, for example if initViews never ran, are printed and ignored.
        try {
            rollingText.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
