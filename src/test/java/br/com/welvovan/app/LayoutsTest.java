/*
 * Inflates each listed layout and walks its row of entries. A Class entry sets the type that the
 * following id strings must match. A nested Object[] group is checked inline against the same
 * root. Each space-separated id, or a>b path, must name an id that exists and a view of that type.
 * Shared groups such as SHOP, FEEDBACK and FEEDBACK_BUTTONS let the layouts that host the same
 * shop panel or purchase feedback reuse one list. A failure message names the layout, the path,
 * the class found and the class expected.
 */
package br.com.welvovan.app;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.VideoView;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.welvovan.app.utils.classes.CirclePageIndicator;
import br.com.welvovan.app.utils.classes.HeightWrappingViewPager;
import br.com.welvovan.app.utils.classes.LinePageIndicator;
import br.com.welvovan.app.utils.classes.PrefixEditText;
import de.hdodenhof.circleimageview.CircleImageView;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every layout the code inflates, inflated in an AppCompat activity, holds each id its classes
 * look up with the type they cast it to (read off their findViewById calls). A row is the layout,
 * then a class and the ids cast to it, and so on; "a>b" is b looked up inside a.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Short aliases keep the rows readable. They are the AppCompat subclasses that a plain
     * TextView, EditText, Button, ImageView or ImageButton tag becomes when inflated by an
     * AppCompat activity, so a check against them matches what inflation really produces. V is
     * View itself, so an id listed under V only has to exist and be found, whatever its class.
     */
    private static final Class<?> TV = AppCompatTextView.class, ET = AppCompatEditText.class, B = AppCompatButton.class,
            IV = AppCompatImageView.class, IB = AppCompatImageButton.class, RL = RelativeLayout.class,
            LL = LinearLayout.class, RV = RecyclerView.class, V = View.class;
    /**
     * The ids of the purchase feedback area. They are checked as RelativeLayout in SHOP and again
     * in fragment_ask_for_cpf.
     */
    private static final String FEEDBACK = "buying_feedback_container buying_video_container";
    /**
     * The buttons of that feedback area, checked as AppCompatButton in both places.
     */
    private static final String FEEDBACK_BUTTONS = "btn_close_buying_feedback btn_finish_shop btn_go_to_wallet btn_try_again";
    /**
     * The ids of the shop panel that both fragment_home and fragment_event contain. Being an
     * Object[], it is spliced into those rows and checked against their root. It starts with its
     * own Class, so no type from the enclosing row applies to its first ids. Since check takes
     * type as a parameter, the types set inside SHOP do not carry back to the row's later entries.
     */
    private static final Object[] SHOP = {RL, "category checkout checkout_clicked_container checkout_unclicked_container "
            + "checkout_header btn_add_payment_method loading_container " + FEEDBACK,
            TV, "category_name total_value items_total items_total_price buying_feedback", IV, "category_icon",
            IB, "btn_close_category", B, "btn_checkout " + FEEDBACK_BUTTONS, VideoView.class, "buying_video buying_feedback_video",
            LL, "category_list_container", RV, "category_list recycler_consumables_category consumable_list "
            + "payment_methods_recycler_view shop_details_recycler_view recycler_events", TabLayout.class, "tabs"};

    /**
     * Each row starts with an R.layout id, and its later entries must put a Class before any id
     * string, because the type starts out null. A row holding only the layout, such as
     * slide_view_category, is still inflated but checks no id. A failed inflation therefore also
     * fails the test.
     */
    private static final Object[][] LAYOUTS = {
            {R.layout.activity_login, V, "content_frame"},
            {R.layout.activity_singup, V, "content_frame"},
            {R.layout.activity_club, V, "content_frame"},
            {R.layout.activity_event, V, "content_frame"},
            {R.layout.activity_notifications_details, V, "content_frame"},
            {R.layout.activity_edit_credit_card, V, "content_frame"},
            {R.layout.activity_profile, V, "content_frame"},
            {R.layout.activity_main_navigation, V, "content_frame ll_profile_infos nav_home nav_wallet nav_notifications "
                    + "nav_payment_methods", DrawerLayout.class, "drawer_layout", TextView.class, "tv_notifications_badge"},
            {R.layout.fragment_login, TV, "already_has_account enter_without_account login_with_email or",
                    RL, "loading_container", B, "btn_face_login btn_singup"},
            {R.layout.fragment_login_with_email, ET, "et_email_or_username et_password",
                    TV, "tv_enter tv_forgot_my_password tv_go_back", RL, "loading_container", B, "btn_login"},
            {R.layout.fragment_forgot_my_password, RL, "loading_container", B, "btn_recover_password",
                    ET, "et_email_or_username", TV, "tv_did_you_forgot_your_password tv_forgot_my_password_description tv_go_back"},
            {R.layout.fragment_singup, TV, "tv_create_account waiting_time", B, "btn_go_back btn_resend_sms",
                    HeightWrappingViewPager.class, "singupPager", CirclePageIndicator.class, "indicator"},
            {R.layout.fragment_singup_first_step, TV, "tv_description_of_step", B, "btn_next", ET, "et_name et_lastname"},
            {R.layout.fragment_singup_secound_step, TV, "tv_description_of_step", ET, "et_password et_password_confirm",
                    B, "btn_next btn_show_password btn_show_password_confirm"},
            {R.layout.fragment_singup_third_step, TV, "tv_description_of_step mail_error", B, "btn_next", ET, "et_mail",
                    IV, "mail_info"},
            {R.layout.fragment_singup_fourth_step, TV, "tv_description_of_step", B, "btn_next", ET, "et_cell_number"},
            {R.layout.fragment_singup_fifth_step, TV, "tv_description_of_step sms_sended waiting_time", B, "btn_next",
                    ET, "first_number secound_number third_number fourth_number"},
            {R.layout.fragment_singup_sixth_step, TV, "tv_description_of_step", B, "btn_next", ET, "et_birth_date"},
            {R.layout.fragment_singup_seventh_step, TV, "tv_description_of_step username_error", B, "btn_create_account",
                    PrefixEditText.class, "et_username", IV, "username_info"},
            {R.layout.fragment_home, SHOP, IV, "arrow_down highlight_image", RL, "highlights_container qr_code_container",
                    B, "btn_close_qr_code", LL, "empty_state_container", TV, "events_schedule favorites location_address "
                    + "quick_access_event_name", RV, "recycler_favorites", ViewPager.class, "highlights_view_pager vouchers_pager",
                    LinePageIndicator.class, "indicator", NestedScrollView.class, "scrollView", CircleImageView.class,
                    "quick_access_club_image", TabLayout.class, "quick_access_tab", IB, "btn_slide_view",
                    SlidingUpPanelLayout.class, "sliding_layout", Toolbar.class, "toolbar_main"},
            {R.layout.fragment_event, SHOP, Toolbar.class, "toolbar", AppBarLayout.class, "app_bar", IV, "arrow event_banner",
                    V, "bottom_gradient_view", CircleImageView.class, "club_image", TV, "club_name club_location event_name "
                    + "club_working_time empty_message", ExpandableTextView.class, "expand_text_view", RL, "go_to_container",
                    IB, "btn_go_back", NestedScrollView.class, "nested_scroll_view", LL, "consumable_list_container "
                    + "details_container", RV, "highlight_list"},
            {R.layout.fragment_club, Toolbar.class, "toolbar", IB, "toolbar>btn_favorite_club expand_collapse btn_go_back",
                    IV, "arrow club_banner", V, "bottom_gradient_view", CircleImageView.class, "club_image",
                    LL, "next_events_container about_container", TV, "club_name club_address club_location club_working_time",
                    ExpandableTextView.class, "expand_text_view", B, "btn_how_to_get_there", RL, "loading_container",
                    NestedScrollView.class, "nested_scroll_view", RV, "recycler_events", TabLayout.class, "tabs"},
            {R.layout.fragment_wallet, IV, "blur_image", B, "btn_close_qr_code", LL, "empty_state_container",
                    RL, "loading_container qr_code_container", ViewPager.class, "vouchers_pager",
                    SwipeRefreshLayout.class, "swipe_container", RV, "wallet_list"},
            {R.layout.fragment_notifications, LL, "empty_state_container", RV, "notifications_recycler_view"},
            {R.layout.fragment_notification_details, IB, "btn_go_back", B, "btn_notification_action",
                    TV, "notification_content notification_title notification_type"},
            {R.layout.fragment_payment_methods, RL, "btn_add_payment_method loading_container",
                    RV, "payment_methods_recycler_view"},
            {R.layout.fragment_edit_credit_card, Toolbar.class, "toolbar", B, "btn_remove_card",
                    TV, "credit_card_sample_expiration credit_card_sample_name credit_card_sample_number"},
            {R.layout.fragment_add_credit_card, Toolbar.class, "toolbar", B, "btn_add_card",
                    ET, "et_card_number et_holder_name et_card_expiration et_card_cvv"},
            {R.layout.fragment_profile, Toolbar.class, "toolbar", TV, "et_name tv_toolbar_title et_username",
                    RV, "recycler_profile_options", CircleImageView.class, "civ_profile_picture"},
            {R.layout.fragment_password, Toolbar.class, "toolbar", ET, "et_password et_password_confirm",
                    B, "btn_show_password btn_show_password_confirm btn_save_changes"},
            {R.layout.fragment_personal_information, Toolbar.class, "toolbar", B, "btn_save_changes", RL, "loading_container",
                    ET, "et_name et_lastname et_mail et_phone et_birth_date et_cpf", PrefixEditText.class, "et_username",
                    TV, "tv_toolbar_title name_error lastname_error mail_error phone_error birthday_error cpf_error "
                    + "username_error tv_name_title tv_lastname_title tv_email_title tv_phone_title tv_birth_date_title "
                    + "tv_cpf_title tv_username_title",
                    IV, "name_info lastname_info mail_info phone_info birthday_info cpf_info username_info"},
            {R.layout.fragment_ask_for_cpf, RL, FEEDBACK, B, FEEDBACK_BUTTONS, VideoView.class, "buying_video buying_feedback_video",
                    TV, "buying_feedback tv_cpf_description cpf_error tv_cpf_number n_cpf", ET, "et_cpf", IV, "cpf_info"},
            {R.layout.recycler_header_item, TV, "item_header"},
            {R.layout.recycler_ticket_item, RL, "add_button remove_button", IV, "item_image",
                    TV, "item_name item_price item_tax", TextSwitcher.class, "item_quantity"},
            {R.layout.recycler_consumable_item, RL, "add_button remove_button", IB, "info_button", IV, "item_image",
                    TV, "item_name item_price item_old_price", TextSwitcher.class, "item_quantity"},
            {R.layout.recycler_shop_details_item, RL, "add_button remove_button", TV, "item_name item_quantity total_value"},
            {R.layout.recycler_payment_method_item, IB, "btn_credit_card_check", IV, "credit_card_image",
                    TV, "credit_card_number"},
            {R.layout.recycler_wallet_item, TV, "card_day_date card_hour card_location card_month_date card_title",
                    IV, "card_image", CircleImageView.class, "club_banner", RL, "wallet_item_expandable_content",
                    B, "btn_update_vouchers", RV, "consumable_list"},
            {R.layout.recycler_event_item, TV, "card_day_date card_hour card_location card_month_date card_title",
                    IV, "card_image", CircleImageView.class, "club_banner"},
            {R.layout.recycler_voucher_item, CardView.class, "card", IV, "item_image qr_code", TV, "item_name"},
            {R.layout.recycler_notification_item, IV, "notification_badge",
                    TV, "notification_content notification_title notification_type"},
            {R.layout.recycler_profile_item, IV, "arrow", TV, "menu_option"},
            {R.layout.recycler_category_item, IV, "category_icon", TV, "category_name"},
            {R.layout.recycler_favorite_item, CircleImageView.class, "club_image"},
            {R.layout.view_pager_highlights_item, B, "btn_see_event", TV, "tv_event_description tv_event_title"},
            {R.layout.view_pager_voucher_item, TV, "item_name item_type owner_name", ET, "owner_cpf", IV, "qr_code_image",
                    B, "btn_share_voucher"},
            {R.layout.dialog_item_info, RL, "add_button remove_button", ImageView.class, "blur_image", IB, "close_button",
                    TV, "item_description item_name item_price item_old_price item_quantity", IV, "item_image"},
            {R.layout.slide_view_category},
            {R.layout.slide_view_qr_code, B, "btn_close btn_share_voucher", TV, "item_name", IV, "qr_code_image"},
    };

    /**
     * One test covers every row. The first failing assertion stops it, so later layouts go
     * unchecked until that one is corrected.
     */
    @Test
    public void eachLayoutHoldsTheIdsItsClassesReadWithTheirTypes() {
        // create() runs onCreate, where an AppCompat activity installs its view factory, so the
        // inflater below produces the AppCompat classes the aliases expect. A single activity
        // serves all rows.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        for (Object[] row : LAYOUTS) {
            // The entry name, e.g. fragment_home, begins every failure message.
            String layout = activity.getResources().getResourceEntryName((Integer) row[0]);
            // The throwaway FrameLayout parent lets the root's layout_ attributes be read into
            // layout params. With attachToRoot false, the root is not added to it.
            View root = activity.getLayoutInflater().inflate((Integer) row[0], new FrameLayout(activity), false);
            // Starts at index 1 to skip the layout id, with no expected type until the row's first
            // Class.
            check(activity, layout, root, row, 1, null);
        }
    }

    /**
     * Walks row from index from onward. The current expected type lives in the local parameter, so
     * a caller's type is never changed by what a nested call sets.
     */
    private static void check(AppCompatActivity activity, String layout, View root, Object[] row, int from, Class<?> type) {
        for (int i = from; i < row.length; i++) {
            // A nested group is walked from its index 0 with the current type passed in, against
            // the same root.
            if (row[i] instanceof Object[]) {
                check(activity, layout, root, (Object[]) row[i], 0, type);
            } else if (row[i] instanceof Class) {
                // The expected class for the following id strings, until the next Class entry.
                type = (Class<?>) row[i];
            } else {
                // Each space-separated path is checked on its own, against the whole root.
                for (String path : ((String) row[i]).split(" ")) {
                    View view = root;
                    for (String name : path.split(">")) {
                        // getIdentifier returns 0 when the app declares no id of that name. The
                        // assertion below then fails with that name before any lookup is made.
                        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
                        assertNotEquals(layout + ": no id " + name, 0, id);
                        // For toolbar>btn_favorite_club, the first step finds toolbar anywhere
                        // under root and the second searches only inside it. Once a step finds
                        // nothing, view stays null, but the remaining names are still checked to
                        // exist as ids.
                        view = view == null ? null : view.findViewById(id);
                    }
                    // isInstance is false for null, so a view that is missing fails here just as
                    // one of another class does. Subclasses pass: any found view passes as V, and
                    // a CirclePageIndicator would pass under a superclass it extends.
                    assertTrue(layout + ": " + path + " is " + (view == null ? null : view.getClass().getName())
                            + ", read as " + type.getSimpleName(), type.isInstance(view));
                }
            }
        }
    }
}
