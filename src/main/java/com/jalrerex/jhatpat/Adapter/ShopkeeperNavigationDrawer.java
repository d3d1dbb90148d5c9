/*
 * Feeds a navigation drawer a single row that holds every shopkeeper menu section. It binds each
 * section to a listener and shows the signed-in email and, when one is stored, the profile
 * picture. Most listeners close the drawer through the static
 * JhatpatHomeShopkeeperActivity.closeDrawer, then replace the content_frame container with a
 * fragment from that fragment's getInstance, tagged and added to the back stack. The home, history
 * and settings listeners first reset categories through CategoryManager. Logout confirms in a
 * dialog, clears the session and starts LoginOptionActivity, then casts mContext to Activity and
 * finishes it.
 */
package com.jalrerex.jhatpat.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jhatpat.utilities.CircularImageLoader;
import com.jalrerex.jhatpat.Activity.JhatpatHomeShopkeeperActivity;
import com.jalrerex.jhatpat.Activity.LoginOptionActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.Manager.CategoryManager;
import com.jalrerex.jhatpat.ShopkeeperFragment.AddToWalletFragment;
import com.jalrerex.jhatpat.ShopkeeperFragment.HistoryFragement;
import com.jalrerex.jhatpat.ShopkeeperFragment.HomeFragement;
import com.jalrerex.jhatpat.ShopkeeperFragment.PublishAdvertismentService;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperChangePassword;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperEditProfileFragment;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperFAQFragment;
import com.jalrerex.jhatpat.ShopkeeperFragment.ShopkeeperHelpLineFragment;

public class ShopkeeperNavigationDrawer extends BaseAdapter {
    /**
     * Used to inflate the row, read SessionManager values, build dialogs and start activities;
     * logout casts it to Activity, so a context that is not an Activity fails there with a
     * ClassCastException.
     */
    Context mContext;
    /**
     * Assigned only by showProgress and read by hideProgress; it stays null until showProgress
     * runs.
     */
    ProgressDialog progress;

    /**
     * Every menu switch passes this manager to the fragment's getInstance and commits its replace
     * transaction on it.
     */
    FragmentManager frgManager;
    View.OnClickListener addUserImage=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EditProfile();
        }
    };


    View.OnClickListener addHelplineFragment=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SelectHelpLineFragment();
        }
    };
    /**
     * Like the history and settings listeners, this calls changeStatusOfCategory first; the
     * profile-image, helpline, password, FAQ, advertisement and wallet listeners switch screens
     * without resetting categories.
     */
    View.OnClickListener addHomeFragement=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            changeStatusOfCategory();
            selectHomeFragement();
        }
    };

    View.OnClickListener addHistoryFragement=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            changeStatusOfCategory();
            selectHistoryFragement();
        }
    };
    View.OnClickListener addSettingFragement=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            changeStatusOfCategory();
            selectSettingFragement();
        }
    };
    /**
     * Only resets category state; it opens no fragment and does not close the drawer.
     */
    View.OnClickListener addShoppingTimeFragement=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            changeStatusOfCategory();
        }
    };
    View.OnClickListener addChangePW = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showChangePW();
        }
    };
    View.OnClickListener addLogoutFragement = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logout();
        }
    };

    View.OnClickListener addFAQ = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFAQ();
        }
    };


    View.OnClickListener addAdvertisment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addvertisment();
        }
    };


    View.OnClickListener addWallet = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addToWallet();
        }
    };

    /**
     * Both references are kept for the adapter's lifetime, and every menu switch targets the
     * content_frame container through frgManager.
     */
    public ShopkeeperNavigationDrawer(Context mContext, FragmentManager frgManager){
        this.mContext=mContext;
        this.frgManager = frgManager;
    }

    /**
     * The whole drawer is one row built from shopkeeper_slider_item, so the list always has
     * exactly one item.
     */
    @Override
    public int getCount() {
        return 1;
    }

    /**
     * Returns the position itself, as does getItemId; there is no backing data list.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates a new row on every call and ignores the recycled view, so the listeners and session
     * values below are bound afresh each time the list redraws.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v=inflater.inflate(R.layout.shopkeeper_slider_item, null);
        TextView user_name=(TextView) v.findViewById(R.id.user_name);

        TextView home_section=(TextView) v.findViewById(R.id.home_section);
        TextView profile_section=(TextView) v.findViewById(R.id.profile_section);
        TextView service_section=(TextView) v.findViewById(R.id.service_section);
        TextView logout_section=(TextView) v.findViewById(R.id.logout_section);
        TextView changepw_section=(TextView) v.findViewById(R.id.changepw_section);
        TextView adSection = (TextView)v.findViewById(R.id.ad_section);
        TextView helplineSection = (TextView)v.findViewById(R.id.feedback_section);
        ImageView user_image=(ImageView)v.findViewById(R.id.user_image);
        TextView faq_section = (TextView)v.findViewById(R.id.faq_section);

        TextView wallet_section = (TextView)v.findViewById(R.id.wallet_section);

        home_section.setOnClickListener(addHomeFragement);
        // The profile section is bound to the history listener and the service section to the
        // settings listener, which opens the edit-profile fragment; the user image also opens edit
        // profile.
        profile_section.setOnClickListener(addHistoryFragement);
        service_section.setOnClickListener(addSettingFragement);
        logout_section.setOnClickListener(addLogoutFragement);
        changepw_section.setOnClickListener(addChangePW);
        user_image.setOnClickListener(addUserImage);
        adSection.setOnClickListener(addAdvertisment);
        helplineSection.setOnClickListener(addHelplineFragment);
        faq_section.setOnClickListener(addFAQ);

        wallet_section.setOnClickListener(addWallet);

        // Shows the email of the signed-in record in the name field.
        user_name.setText(SessionManager.getSignIn(mContext).getEmail());

        // "0" means no profile picture is stored
        if(!SessionManager.getShopkeeperPic(mContext).equals("0")){
            // The stored picture value is passed to CircularImageLoader as the source for
            // user_image; it is read from SessionManager a second time here.
            CircularImageLoader circle_imgloader=new CircularImageLoader(mContext);
            circle_imgloader.DisplayImage(SessionManager.getShopkeeperPic(mContext), user_image);
        }

        return v;
    }
    /**
     * Closes the drawer before swapping fragments, and the back-stack entry lets Back return to
     * the previous screen. Any exception is printed and swallowed, so a failed switch can leave
     * the drawer closed with the old fragment still showing.
     */
    private void EditProfile() {
        try {
            JhatpatHomeShopkeeperActivity.closeDrawer();
            Fragment fragment = ShopkeeperEditProfileFragment.getInstance(frgManager);
            frgManager.beginTransaction().replace(R.id.content_frame, fragment,"editprofile_frg").addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same close-then-replace sequence as EditProfile, tagged helpline_frg.
     */
    private void SelectHelpLineFragment() {
        try {
            JhatpatHomeShopkeeperActivity.closeDrawer();
            Fragment fragment = ShopkeeperHelpLineFragment.getInstance(frgManager);
            frgManager.beginTransaction().replace(R.id.content_frame, fragment,"helpline_frg").addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each home click adds another back-stack entry, so repeated clicks stack up entries that Back
     * pops one at a time.
     */
    private void selectHomeFragement() {
        try {
            JhatpatHomeShopkeeperActivity.closeDrawer();
            Fragment fragment = HomeFragement.getInstance(frgManager);
            frgManager.beginTransaction().replace(R.id.content_frame, fragment,"home_frg").addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the same fragment instance as EditProfile, so it uses the same tag: a fragment's tag
     * cannot change once set.
     */
    private void selectSettingFragement() {
        try {
            JhatpatHomeShopkeeperActivity.closeDrawer();
            Fragment fragment = ShopkeeperEditProfileFragment.getInstance(frgManager);
            frgManager.beginTransaction().replace(R.id.content_frame, fragment,"editprofile_frg").addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from the profile section; same close-then-replace sequence, tagged history_frg.
     */
    private void selectHistoryFragement() {
        try {
            JhatpatHomeShopkeeperActivity.closeDrawer();
            Fragment fragment = HistoryFragement.getInstance(frgManager);
            frgManager.beginTransaction().replace(R.id.content_frame, fragment, "history_frg").addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same close-then-replace sequence, tagged changepw_frg.
     */
    private void showChangePW() {
        try {
            JhatpatHomeShopkeeperActivity.closeDrawer();
            Fragment fragment = ShopkeeperChangePassword.getInstance(frgManager);
            frgManager.beginTransaction().replace(R.id.content_frame, fragment, "changepw_frg").addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same close-then-replace sequence, tagged faq_frg.
     */
    private void showFAQ() {
        try {
            JhatpatHomeShopkeeperActivity.closeDrawer();
            Fragment fragment = ShopkeeperFAQFragment.getInstance(frgManager);
            frgManager.beginTransaction().replace(R.id.content_frame, fragment, "faq_frg").addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other switches this has no try/catch, so an exception from closeDrawer,
     * getInstance or commit propagates out of the click listener; the tag is the class name as a
     * string.
     */
    private void addvertisment(){
        JhatpatHomeShopkeeperActivity.closeDrawer();
        Fragment fragment = PublishAdvertismentService.getInstance(frgManager);
        frgManager.beginTransaction().replace(R.id.content_frame, fragment, "PublishAdvertismentService").addToBackStack(null).commit();
    }

    /**
     * Same close-then-replace sequence, tagged addtowallet_frg.
     */
    private void addToWallet() {
        try {
            JhatpatHomeShopkeeperActivity.closeDrawer();
            Fragment fragment = AddToWalletFragment.getInstance(frgManager);
            frgManager.beginTransaction().replace(R.id.content_frame, fragment, "addtowallet_frg").addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a fresh CategoryManager on each call and passes the context again to resetCategory;
     * no manager is kept between clicks.
     */
    private void changeStatusOfCategory() {
        CategoryManager cm=new CategoryManager(mContext);
        cm.resetCategory(mContext);
    }

    /**
     * The dialog is non-cancelable, so Back or an outside tap cannot dismiss it; only Yes or No
     * closes it.
     */
    private void logout() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        alertDialogBuilder.setTitle("Logout");
        alertDialogBuilder
                .setMessage("Click yes to exit!")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Resets categories and clears the stored login before starting
                                // the login screen, then finishes the host activity so Back does
                                // not return to the shopkeeper home.
                                changeStatusOfCategory();
                                SessionManager.clearLoginData(mContext);
                                JhatpatHomeShopkeeperActivity.closeDrawer();
                                Intent i = new Intent(mContext, LoginOptionActivity.class);
                                mContext.startActivity(i);
                                // hideProgress does nothing while progress is null, so this call
                                // is harmless when no progress dialog was shown.
                                hideProgress();
                                ((Activity)mContext).finish();
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Closes the dialog and leaves the session and the current screen
                                // untouched.
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Each call replaces progress with a new non-cancelable dialog, so hideProgress dismisses only
     * the most recently shown one.
     */
    public void showProgress() {
        progress = new ProgressDialog(mContext);
        progress.setMessage("Logout...");
        progress.setCancelable(false);
        progress.show();
    }


    /**
     * Exceptions from dismiss are printed and swallowed, and the field keeps its reference
     * afterwards.
     */
    public void hideProgress(){
        if(progress!=null){
            try{
                progress.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
