/*
 * Lets a new reader pick one of three fixed BookHobby entries from a list, then runs a
 * PrepareBookTask and moves on to the next screen. onViewCreated fills the adapter, wires the row
 * and button clicks, and loads stored users when nobody is signed in. Each row tap moves
 * selectedHobby and the exclusive selected flags. The OK button starts the task, and its
 * completion saves the choice. It then opens the login history screen when loadUsers found users,
 * or the main screen otherwise.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseFragment;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.listview.ScrollbarListView;
import com.pelverix.R;
import com.pelverix.activity.LogInHistoryActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.adapter.HobbyChoiceAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.UserHobbyType;
import com.pelverix.holder.HobbyItemState;
import com.pelverix.model.BookHobby;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoadUsersTask;
import com.pelverix.task.PrepareBookTask;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class HobbyChoiceFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    @InjectView(R.id.act_pf_choice_list_view)
    ScrollbarListView listView;
    @InjectView(R.id.act_pf_choice_title)
    TextView titleView;
    @InjectView(R.id.act_pf_choice_list_line1)
    TextView line1View;
    @InjectView(R.id.act_pf_choice_list_line2)
    TextView line2View;
    HobbyChoiceAdapter adapter;
    @InjectView(R.id.act_pf_choice_btn_bobby_select_ok)
    Button okButton;
    List<User> users;
    /**
     * Starts with the same ID as the first list entry, which initAdapterItems marks selected, so
     * pressing OK without tapping a row uses that entry.
     */
    BookHobby selectedHobby = new BookHobby(2);


    @Override
    protected int getContentView()
    {
        return R.layout.fg_pf_choice;
    }

    @Override

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The listener field is already set here because field initializers run when the fragment
        // is constructed. It is registered before the first draw so the divider widths come from
        // the title's laid-out width.
        titleView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        adapter = new HobbyChoiceAdapter(getActivity());
        initAdapterItems();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        okButton.setOnClickListener(this);
        loadUsers();
        updateOkButtonState();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (adapter != null)
        {
            adapter.destory();
        }
        // Removal needs the same instance that was added, which is why the listener lives in a
        // field rather than being created inline.
        titleView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    // Makes both divider lines as wide as the title
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener()
    {
        @Override
        public boolean onPreDraw()
        {
            // Runs before every draw while registered, so the lines follow the title if its width
            // changes; returning true lets the current draw go ahead.
            int width = titleView.getWidth();
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) line1View.getLayoutParams();
            layoutParams1.width = width;
            line1View.setLayoutParams(layoutParams1);

            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) line2View.getLayoutParams();
            layoutParams2.width = width;
            line2View.setLayoutParams(layoutParams2);
            return true;
        }
    };

    private void initAdapterItems()
    {
        // updateOkButtonState recomputes this from selectedHobby at the end of onViewCreated.
        okButton.setSelected(true);
        // Only the first entry starts selected. The order added here is the order that onItemClick
        // positions index into.
        adapter.addItem(new BookHobby(2), new HobbyItemState(true));
        adapter.addItem(new BookHobby(1), new HobbyItemState());
        adapter.addItem(new BookHobby(22), new HobbyItemState());
    }


    @Override
    public void executeEvent(BaseEvent event)
    {
        super.executeEvent(event);
    }

    @Override
    public void onClick(View view)
    {
        if (view == okButton)
        {
            // Nothing shown here turns clicks back on, so a second tap cannot start another
            // preparation while the first runs.
            okButton.setClickable(false);
            prepareBook(selectedHobby.getID());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        ArrayList<AdapterItem<BookHobby, HobbyItemState>> items = adapter.getItems();
        // Selection is by ID, not position: every row whose BookHobby has the chosen ID is marked
        // selected and all others cleared, then notifyDataSetChanged redraws them.
        selectedHobby = adapter.getItem(position).getData();
        for (AdapterItem<BookHobby, HobbyItemState> item : items)
        {
            item.getState().setSelected(selectedHobby.getID() == item.getData().getID());
        }
        adapter.notifyDataSetChanged();
        updateOkButtonState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-applies the button look each time the page is shown.
        if (isVisibleToUser)
        {
            updateOkButtonState();
        }
    }

    private void updateOkButtonState()
    {
        // setUserVisibleHint can run before views are injected, when okButton is still null, so
        // both references are checked.
        if (okButton != null && selectedHobby != null)
        {
            // The selected state is only a highlight: it is on for any hobby other than
            // UserHobbyType.normal, and the button stays clickable either way.
            okButton.setSelected(selectedHobby.getID() != UserHobbyType.normal.getValue());
        }
    }

    private void prepareBook(int hobby)
    {
        PrepareBookTask task = new PrepareBookTask(hobby)
        {
            @Override
            protected void onPreRun()
            {
                super.onPreRun();
                // Touching outside does not dismiss the dialog; onPostRun closes it before
                // navigating.
                AlertDialog dialog = HobbyChoiceFragment.this.showProgressDialog("书籍准备中...");
                if (dialog != null)
                {
                    dialog.setCanceledOnTouchOutside(false);
                }
            }

            @Override
            protected void onPostRun() throws RuntimeException
            {
                super.onPostRun();
                HobbyChoiceFragment.this.closeProgressDialog();
                // Navigation waits for the task's post-run step, so the next screen opens only
                // after the task has run.
                HobbyChoiceFragment.this.navigateAfterChoice();
            }
        };
        task.setForce(true);
        task.start();
    }

    private void navigateAfterChoice()
    {
        // The hobby is stored and the current setting saved before any activity starts or this one
        // finishes.
        UserManager.setHobby(selectedHobby.getID());
        UserManager.saveSetting(SettingService.getCurrentSetting());
        Context app = SupperApplication.getAppContext();
        Activity activity = getActivity();
        // users is filled only by loadUsers, which runs only when no current user exists.
        // Otherwise it stays null and this branch opens MainActivity with tab argument 1.
        if (users == null || users.size() == 0)
        {
            Intent intent = MainActivity.createIntentForTab(app, 1);
            if (activity != null)
            {
                startActivity(intent);
            } else
            {
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
                // so the flag is added only on this fallback used when the fragment has no
                // activity.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            }
        } else
        {
            Intent intent = LogInHistoryActivity.getLaunchIntent(app);
            if (activity != null)
            {
                startActivity(intent);
            } else
            {
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            }
        }
        // Finishing the host removes the choice screen from the back stack.
        if (activity != null)
        {
            activity.finish();
        }
    }

    private void loadUsers()
    {
        // Users are looked up only when nobody is signed in. The result sets the button label and
        // decides where navigateAfterChoice goes.
        if (UserManager.getCurrentUser() == null)
        {
            LoadUsersTask task = new LoadUsersTask(getActivity())
            {
                @Override
                protected void onSuccess(Object userList) throws Exception
                {
                    onUsersLoaded((List<User>) userList);
                }

                protected void onUsersLoaded(List<User> userList) throws Exception
                {
                    // Runs the base success handling first, then keeps the list for
                    // navigateAfterChoice. A non-empty list sets a next-step label; a null or
                    // empty one sets a try-now label.
                    super.onSuccess(userList);
                    users = userList;
                    if (userList != null && userList.size() > 0)
                    {
                        okButton.setText("下一步");
                    } else
                    {
                        okButton.setText("立即体验");
                    }
                }
            };
            task.execute();
        }
    }
}
