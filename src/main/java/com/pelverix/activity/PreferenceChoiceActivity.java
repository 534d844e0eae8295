/*
 * Lets the user pick one of three hobby entries, saves the pick with SaveHobbyTask and then leaves
 * the screen. onCreate fills the adapter, pre-selecting the entry whose ID equals
 * UserManager.getHobby(), keeps the caller's Location URI from the intent, and starts
 * LoadUsersTask when no user is set yet. Taps start at most one save at a time. When a save ends,
 * whether or not it succeeded, navigateNext uses the stored URI and the loaded users list to
 * choose the next screen, then finishes with result code 100.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.ui.listview.ScrollbarListView;
import com.pelverix.R;
import com.pelverix.adapter.HobbyChoiceAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.HobbyItemState;
import com.pelverix.model.BookHobby;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoadUsersTask;
import com.pelverix.task.SaveHobbyTask;
import com.pelverix.util.UserManager;

import java.util.List;

import roboguice.inject.InjectView;

public class PreferenceChoiceActivity extends SupperActivity implements AdapterView.OnItemClickListener{

    @InjectView(R.id.act_pf_choice_list_view)
    ScrollbarListView hobbyListView;

    HobbyChoiceAdapter hobbyAdapter;

    @InjectView(R.id.act_pf_choice_title)
    TextView titleView;

    @InjectView(R.id.act_pf_choice_list_line1)
    TextView line1View;

    @InjectView(R.id.act_pf_choice_list_line2)
    TextView line2View;

    /**
     * URI of the calling screen, read from the "from_loc" extra. It is compared case-insensitively
     * with GuideActivity's URI to pick both the save mode and the next screen. If the extra is
     * absent it is null, and the comparison is simply false.
     */
    private volatile String fromLocation="";

    /**
     * fromLocation must be non-null, because its URI is read straight away.
     */
    public static Intent createIntent(Context context, Location fromLocation){
        Intent intent=new Intent(context,PreferenceChoiceActivity.class);
        intent.putExtra("from_loc",fromLocation.getUri());
        return intent;
    }

    /**
     * On every pre-draw this gives both line views the title's current width, so they follow the
     * title text. Returning true lets the frame draw.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener=new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            int w=titleView.getWidth();
            LinearLayout.LayoutParams lp1= (LinearLayout.LayoutParams) line1View.getLayoutParams();
            lp1.width=w;
            line1View.setLayoutParams(lp1);

            LinearLayout.LayoutParams lp2= (LinearLayout.LayoutParams) line2View.getLayoutParams();
            lp2.width=w;
            line2View.setLayoutParams(lp2);
            return true;
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.act_pf_choice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed again in onDestroy.
        titleView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        hobbyAdapter=new HobbyChoiceAdapter(this);

        // Must run after the adapter exists. An entry is pre-selected only when the stored value
        // equals its ID, so any other value leaves all three unselected.
        populateHobbies(UserManager.getHobby());
        hobbyListView.setAdapter(hobbyAdapter);
        hobbyListView.setOnItemClickListener(this);
        fromLocation=getIntent().getStringExtra("from_loc");

        loadUsers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(hobbyAdapter!=null){
            hobbyAdapter.destory();
        }
        titleView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    private void populateHobbies(int gender){
        // Example: gender 1 marks only the second entry as selected.
        hobbyAdapter.addItem(new BookHobby(2),new HobbyItemState(gender==2));
        hobbyAdapter.addItem(new BookHobby(1),new HobbyItemState(gender==1));
        hobbyAdapter.addItem(new BookHobby(22),new HobbyItemState(gender==22));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookHobby hobby= (BookHobby) hobbyAdapter.getItem(position).getData();
        if(hobby!=null){
            saveHobby(hobby.getID());
        }
    }

    /**
     * Set before a save task starts and cleared in its onFinally, so taps during a save are
     * ignored.
     */
    boolean saving=false;
    private void saveHobby(final int hobbyID){
        if(saving){
            return;
        }
        saving=true;
        SaveHobbyTask saveHobbyTask=new SaveHobbyTask(this,hobbyID) {

            @Override
            protected void onSuccess(Boolean saved) throws Exception {
                super.onSuccess(saved);
                // Tells other listeners the new hobby ID, but only after a successful save.
                BaseEvent event=new BaseEvent(Location.any,SettingService.ae);
                event.setData(hobbyID);
                sendEvent(event);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                PreferenceChoiceActivity.this.showProgressDialog("");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs in onFinally, so the screen moves on even when the save fails. saving is
                // cleared last.
                navigateNext();
                closeProgressDialog();
                saving=false;
            }
        };

        Location guideLocation=new Location(GuideActivity.class.getName());
        // The task is told it comes from the guide only when the caller was GuideActivity.
        if(guideLocation.getUri().equalsIgnoreCase(fromLocation)){
            saveHobbyTask.setFromGuide(true);

        }else{
            saveHobbyTask.setFromGuide(false);
        }
        saveHobbyTask.execute();
    }

    /**
     * Stays null until LoadUsersTask succeeds. It also stays null when a user already exists,
     * because loadUsers returns early in that case.
     */
    List<User> users;
    private void loadUsers(){
        if(UserManager.getUser()!=null){
            return;
        }
        LoadUsersTask loadUsersTask=new LoadUsersTask(this) {
            @Override
            protected void onSuccess(List<User> users) throws Exception {
                super.onSuccess(users);
                PreferenceChoiceActivity.this.users=users;
            }
        };
        loadUsersTask.execute();
    }

    private void navigateNext(){
        Location guideLocation=new Location(GuideActivity.class.getName());
        if(guideLocation.getUri().equalsIgnoreCase(fromLocation)){
            // Coming from the guide: if no users were returned, or the load has not finished,
            // MainActivity opens on tab 1; otherwise LogInHistoryActivity opens. Other callers
            // only finish.
            if(users==null||users.size()==0) {
                startActivity(MainActivity.createIntentForTab(this, 1));
            }else{
                startActivity(LogInHistoryActivity.createIntent(this));
            }
        }
        finishWithResult();
    }

    private void finishWithResult(){
        // The result code is set before finish, so a caller that used startActivityForResult
        // receives 100.
        setResult(100);
        finish();
    }

}
