/*
 * Shows the user's profile (avatar, nickname, sex, birthday and birth area). Sex, birthday and
 * area are edited in place with pickers, while the avatar and nickname rows open other pages
 * through the controller. createView binds views by resource name. setupViews starts the
 * presenter, fills the nickname and avatar from ItemConfig, wires the rows, requests the detail
 * and shows loading. The presenter answers through onUserDetailLoaded, onUpdateSuccess and
 * onRequestFailed. Area names are parsed from a bundled JSON asset on a worker thread and handed
 * to the main thread through the Handler. Picker positions are kept in AppPrefs so each picker
 * reopens on the last choice.
 */
package com.dalterio.module.account.bind;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.pickerview.OptionsPickerView;
import com.dalterio.framework.view.pickerview.TimePickerView;
import com.dalterio.framework.view.pickerview.listener.CustomListener;
import com.dalterio.module.account.bridge.UserDetailBridge;
import com.dalterio.module.account.contract.detail.AccountPresenter;
import com.dalterio.module.account.contract.detail.AccountView;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.account.model.UserDetail;
import com.dalterio.module.session.ItemConfig;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.track.Tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**个人资料页面**/
public class UserDetailPage extends BaseView implements AccountView {

    /**
     * Message codes that loadAreaData posts from its worker thread; handler reads them on the main
     * looper.
     */
    private static final int MSG_LOAD_AREA_SUCCESS = 2;

    private static final int MSG_LOAD_AREA_FAILED = 3;

    /**
     * Set once by the constructor through setPresenter; every user edit and detail load goes
     * through it.
     */
    private AccountPresenter presenter;

    private RelativeLayout contentLayout;

    private RelativeLayout backLayout;

    private TextView titleView;

    private ImageView avatarView;

    private TextView nickNameText;

    private TextView sexText;

    private TextView birthdayText;

    private TextView addressText;

    private RelativeLayout nickNameLayout;

    private RelativeLayout sexLayout;

    private RelativeLayout birthdayLayout;

    private RelativeLayout addressLayout;

    private RelativeLayout avatarLayout;

    //省数据
    private ArrayList<String> provinceNames;

    //市数据
    private ArrayList<ArrayList<String>> cityNames;

    /**
     * A new picker is built on every showAreaPicker call; the field exists so its own cancel and
     * confirm listeners can dismiss it.
     */
    private OptionsPickerView areaPicker;

    private OptionsPickerView sexPicker;

    private TimePickerView birthdayPicker;

    /**
     * The selected* fields are written only by the pickers' select listeners. The confirm handlers
     * read them right after returnData.
     */
    private String selectedProvince;

    private String selectedCity;

    private String selectedBirthday;

    private String selectedSex;

    /**
     * Bound to the main looper so showAreaPicker and showToast run on the UI thread even though
     * loadAreaData posts from a background thread. Codes other than the two above are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_AREA_SUCCESS:
                    showAreaPicker();
                    break;

                case MSG_LOAD_AREA_FAILED:
                    showToast("地区数据解析异常！");
                    break;
            }
        }

    };

    /**
     * The bridge is created with this page as its view, so its callbacks arrive in the AccountView
     * methods below.
     */
    public UserDetailPage(AccountSafeController controller) {
        super(controller);
        setPresenter(new UserDetailBridge(activity, this));
    }

    @Override
    public void setPresenter(AccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // Views are resolved by resource name through ResourceUtil rather than generated ids. If
        // the layout lacks one of these ids, findViewById returns null and setupViews will fail
        // when it touches that field.
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_account_detail_layout", activity), null);
        contentLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_adl_content_rl",activity));
        avatarView = (ImageView) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_adl_avatar_img",activity));
        nickNameText = (TextView) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_adl_nick_name_tv",activity));
        sexText = (TextView) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_adl_sex_tv",activity));
        birthdayText = (TextView) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_adl_birthday_tv",activity));
        addressText = (TextView) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_adl_birth_adress_tv",activity));
        nickNameLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_adl_nick_name_ll",activity));
        sexLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_adl_sex_ll",activity));
        birthdayLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_adl_birthday_ll",activity));
        addressLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_adl_birth_address_ll",activity));

        backLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_header_back_rl",activity));
        titleView = (TextView) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_header_title_tv",activity));
        avatarLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_adl_avatar_ll", activity));
        return contentView;
    }

    /**
     * The presenter is started first. Click handlers are attached before loadUserDetail, and the
     * loading view stays until onUserDetailLoaded or onRequestFailed arrives.
     */
    @Override
    protected void setupViews() {

        // The presenter is also started again from onResume, so onStart runs on first setup and on
        // every resume.
        presenter.onStart();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.handleBack(true);
            }
        });
        titleView.setText(activity.getString(ResourceUtil.getStringId("rsdk_fw_my_account_data",activity)));
        // The nickname comes straight from ItemConfig, not from the detail request;
        // onUserDetailLoaded fills only sex, birthday and area.
        nickNameText.setText(ItemConfig.nickName);
        nickNameText.setTextColor(Color.parseColor("#333333"));


        // The avatar loads asynchronously. On failure nothing is set, so the view keeps whatever
        // the layout gave it.
        ImageLoader.getInstance(activity).loadImage(ItemConfig.avatarUrl, avatarView, new ImageLoadCallback() {
            @Override
            public void onLoadSuccess(ImageView imgV, Bitmap bitmap, String url) {
                if (imgV != null){
                    imgV.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed(ImageView imgV, String url, String error) {

            }
        });

        // Avatar and nickname are edited on separate pages opened via openPage; the other three
        // rows use pickers built over contentLayout.
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackSDKNodeLog(activity, "account_profile_button_avatar");

                openPage("set_avatar");
            }
        });

        nickNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackSDKNodeLog(activity, "account_profile_button_name");

                openPage("set_nick_name");
            }
        });

        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackSDKNodeLog(activity, "account_profile_button_sex");

                showSexPicker();
            }
        });

        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackSDKNodeLog(activity, "account_profile_button_birthday");

                showBirthdayPicker();
            }
        });

        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackSDKNodeLog(activity, "account_profile_button_area");

                // Parsed lists are reused only when both are non-empty. Otherwise any leftovers
                // are cleared and the asset is parsed again on a new thread, and the handler opens
                // the picker once MSG_LOAD_AREA_SUCCESS arrives.
                if (provinceNames != null && cityNames != null && !provinceNames.isEmpty() && !cityNames.isEmpty()){
                    showAreaPicker();
                } else{
                    if (provinceNames != null){
                        provinceNames.clear();
                    }

                    if (cityNames != null){
                        cityNames.clear();
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadAreaData();
                        }
                    }).start();
                }

            }
        });

        presenter.loadUserDetail();

        showLoading();

    }


    @Override
    public void onUserDetailLoaded(UserDetail info) {

        // "1" shows the male string and "2" the female string, both in dark text. Any other
        // non-empty code shows 未设置 in the layout's colour. An empty value leaves the text as it
        // was.
        if (!TextUtils.isEmpty(info.sex)){
            if (info.sex.equals("2")){
                sexText.setText(activity.getString(ResourceUtil.getStringId("rsdk_fw_women", activity)));
                sexText.setTextColor(Color.parseColor("#333333"));
            } else if (info.sex.equals("1")){
                sexText.setText(activity.getString(ResourceUtil.getStringId("rsdk_fw_man", activity)));
                sexText.setTextColor(Color.parseColor("#333333"));
            } else {
                sexText.setText("未设置");
            }
        }

        // The server placeholder 未设置 is shown in the default colour; any other value is shown
        // verbatim in dark text.
        if (!TextUtils.isEmpty(info.birthday)){
            if (info.birthday.equals("未设置")){
                birthdayText.setText("未设置");
            } else{
                birthdayText.setText(info.birthday);
                birthdayText.setTextColor(Color.parseColor("#333333"));
            }
        }

        // Both province and city must be non-empty before this branch runs, and info.country is
        // compared as well, so it is expected non-null here. For example, province P with city C
        // is shown as "P-C".
        if (!TextUtils.isEmpty(info.province) && !TextUtils.isEmpty(info.city)){
            if (info.country.equals("未设置") || info.province.equals("未设置") || info.city.equals("未设置")){
                addressText.setText("未设置");
            } else{
                addressText.setText(info.province + "-" + info.city);
                addressText.setTextColor(Color.parseColor("#333333"));
            }
        }

        // The only place this page hides the loading view, and it runs whether or not any field
        // was filled.
        hideLoading();

    }


    /**
     * After an update the page is reloaded before the message is shown, so the toast appears over
     * the rebuilt page with the saved value.
     */
    @Override
    public void onUpdateSuccess(String code, String message) {
        reload();
        showToast(message);
    }

    /**
     * Only the message is shown; the fields keep the values from the last load.
     */
    @Override
    public void onRequestFailed(String code, String message) {
        showToast(message);
    }


    /**
     * Resuming restarts the presenter but does not request the detail again; that happens in
     * setupViews or after a reload.
     */
    @Override
    public void onResume() {
        presenter.onStart();
    }

    /**加载地区数据**/
    private void loadAreaData() {
        // Runs on a worker thread. It reads rsdk/province.json from the assets, expecting an array
        // of objects, each with a "name" and a "city" array of objects with a "name". Lines are
        // concatenated with no separator, which the JSON parser tolerates because newlines are
        // only whitespace.
        StringBuilder jsonParseStr = new StringBuilder();

        AssetManager assetManager = activity.getAssets();
        try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(assetManager.open("rsdk" + File.separator + "province.json")))) {

            // 读取json文本
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                jsonParseStr.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();

            // On a read error the lists are not recreated, so they keep whatever state the click
            // handler left.
            handler.sendEmptyMessage(MSG_LOAD_AREA_FAILED);
            return;
        }

        // The two lists stay index-aligned: each province appends exactly one city list, so
        // cityNames.get(i) holds the cities of provinceNames.get(i).
        provinceNames = new ArrayList<String>();
        cityNames = new ArrayList<ArrayList<String>>();

        try {
            JSONArray jsonArray = new JSONArray(jsonParseStr.toString());
            // Example: [{"name":"P","city":[{"name":"C1"},{"name":"C2"}]}] yields provinceNames
            // [P] and cityNames [[C1, C2]].
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);
                String province = data.getString("name");
                provinceNames.add(province);

                // 获取市数据。
                ArrayList<String> cityNameList = new ArrayList<String>();
                JSONArray cityArray = data.getJSONArray("city");
                for (int index = 0; index < cityArray.length(); index++) {
                    JSONObject cityObject = cityArray.getJSONObject(index);
                    String city = cityObject.getString("name");
                    cityNameList.add(city);
                }
                cityNames.add(cityNameList);
            }

            // Success is posted only after the whole array has been parsed without a
            // JSONException.
            handler.sendEmptyMessage(MSG_LOAD_AREA_SUCCESS);
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_LOAD_AREA_FAILED);
        }
    }


    private void showAreaPicker(){
        areaPicker = new OptionsPickerView.Builder(activity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // 返回的分别是二个级别的选中位置
                selectedProvince = provinceNames.get(options1);
                // The wheel indexes are persisted so setSelectOptions opens the next picker on the
                // same province and city.
                AppPrefs.setProvinceIndex(activity, options1);

                selectedCity = cityNames.get(options1).get(option2);
                AppPrefs.setCityIndex(activity, option2);
            }
        }).setDecorView(contentLayout)
                .isDialog(false)
                .setLayoutRes(ResourceUtil.getLayoutId("rsdk_fw_picker_content",activity), new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        TextView pickerTitle = (TextView) v.findViewById
                                (ResourceUtil.getViewId("rsdk_fw_ph_title_tv",activity));
                        Button cancelBtn = (Button) v.findViewById(ResourceUtil.getViewId("rsdk_fw_pa_header_cancel_btn",activity));
                        Button confirmBtn = (Button) v.findViewById(ResourceUtil.getViewId("rsdk_fw_pc_confirm_btn",activity));
                        pickerTitle.setText(activity.getString(ResourceUtil.getStringId("rsdk_fw_please_set_birth_address",
                                activity)));

                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                areaPicker.dismiss();
                            }
                        });

                        confirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tracker.trackSDKNodeLog(activity, "account_home_done");

                                // returnData must run before areaCode is built, because
                                // selectedProvince and selectedCity are set only by the select
                                // listener above.
                                areaPicker.returnData();
                                areaPicker.dismiss();

                                // The area goes to the presenter as a comma-joined triple with a
                                // fixed country. For example, P and C give "中国,P,C".
                                String areaCode = "中国" + "," + selectedProvince + "," + selectedCity;
                                presenter.updateArea(areaCode);

                                // The loading indicator stays up until the presenter calls back
                                // with onUserDetailLoaded, which hides it.
                                showLoading();
                            }
                        });
                    }
                }).setCyclic(false, false, false)
                .setSelectOptions(AppPrefs.getProvinceIndex(activity), AppPrefs.getCityIndex(activity))
                .setOutSideCancelable(true)
                .setLineSpacingMultiplier(2.0f)
                .build();

        // A two-level linked picker: the second wheel lists cityNames.get(i) for the province
        // index i chosen on the first wheel.
        areaPicker.setPicker(provinceNames, cityNames);

        areaPicker.show();
    }

    private void showBirthdayPicker(){
        Calendar selectCalendar = Calendar.getInstance();
        // Calendar months are 0-based, and the prefs hold the month already shifted by the -1
        // applied on save. For example, a saved 1990-05-17 is stored as 1990, 4, 17, and set(1990,
        // 4, 17) means May 17.
        selectCalendar.set(AppPrefs.getBirthYear(activity), AppPrefs.getBirthMonth(activity), AppPrefs.getBirthDay(activity));

        //开始时间
        Calendar startDate = Calendar.getInstance();
        // The earliest selectable date is 1 January 1950. endDate is left at the current time, so
        // future dates cannot be picked.
        startDate.set(1950,0,1);

        //结束时间
        Calendar endDate = Calendar.getInstance();

        birthdayPicker = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Formats as, e.g., "1990-05-17"; this string is what updateBirthday sends and
                // what the split below takes apart.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                selectedBirthday = sdf.format(date);

                try {
                    String[] temp = selectedBirthday.split("-");
                    AppPrefs.setBirthYear(activity, Integer.parseInt(temp[0]));
                    // Shifts the 1-based month from the string back to Calendar's 0-based month
                    // for the next setDate call.
                    AppPrefs.setBirthMonth(activity, Integer.parseInt(temp[1]) - 1);
                    AppPrefs.setBirthDay(activity, Integer.parseInt(temp[2]));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }).setDecorView(contentLayout)
                .isDialog(false)
                .setLayoutRes(ResourceUtil.getLayoutId("rsdk_fw_time_picker_content",activity), new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        TextView pickerTitle = (TextView) v.findViewById
                                (ResourceUtil.getViewId("rsdk_fw_ph_title_tv",activity));
                        Button cancelBtn = (Button) v.findViewById(ResourceUtil.getViewId("rsdk_fw_pa_header_cancel_btn",activity));
                        Button confirmBtn = (Button) v.findViewById(ResourceUtil.getViewId("rsdk_fw_pc_confirm_btn",activity));

                        pickerTitle.setText(activity.getString(ResourceUtil.getStringId("rsdk_fw_please_set_birthday",
                                activity)));

                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                birthdayPicker.dismiss();
                            }
                        });

                        confirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tracker.trackSDKNodeLog(activity, "account_birthday_done");

                                birthdayPicker.returnData();
                                birthdayPicker.dismiss();

                                // Sends the yyyy-MM-dd string captured by onTimeSelect during
                                // returnData just above.
                                presenter.updateBirthday(selectedBirthday);

                                showLoading();
                            }
                        });
                    }
                }).setDate(selectCalendar)
                .setRangDate(startDate, endDate)
                .setType(new boolean[]{
                        true, true, true, false, false, false}) //**是否显示年月日时分秒
                .setLabel("", "", "", "", "", "")  //年月日时分秒标签
                .setLineSpacingMultiplier(2.0f) //行间距倍数
                .setOutSideCancelable(true)//点击外侧消失
                .build();

        birthdayPicker.show();

    }

    private void showSexPicker(){
        // The order matters: index 0 is 男 and 1 is 女. AppPrefs stores this index, which is not the
        // "1"/"2" code sent to the server.
        final ArrayList<String> sexList = new ArrayList<String>();
        sexList.add("男");
        sexList.add("女");

        sexPicker = new OptionsPickerView.Builder(activity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                selectedSex = sexList.get(options1);
                // Stores the wheel index so setSelectOptions reopens the picker on the previous
                // choice.
                AppPrefs.setSex(activity, options1);
            }
        }).setDecorView(contentLayout)
                .isDialog(false)
                .setLayoutRes(ResourceUtil.getLayoutId("rsdk_fw_picker_content",activity), new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        TextView pickerTitle = (TextView) v.findViewById
                                (ResourceUtil.getViewId("rsdk_fw_ph_title_tv",activity));
                        Button cancelBtn = (Button) v.findViewById(ResourceUtil.getViewId("rsdk_fw_pa_header_cancel_btn",activity));
                        Button confirmBtn = (Button) v.findViewById(ResourceUtil.getViewId("rsdk_fw_pc_confirm_btn",activity));
                        pickerTitle.setText(activity.getString(ResourceUtil.getStringId("rsdk_fw_please_select_sex",
                                activity)));

                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sexPicker.dismiss();
                            }
                        });

                        confirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tracker.trackSDKNodeLog(activity, "account_sex_done");

                                sexPicker.returnData();
                                sexPicker.dismiss();

                                // Male maps to "1" and female to "2", the same codes
                                // onUserDetailLoaded reads back.
                                if (selectedSex.equals("男")){
                                    presenter.updateSex("1");
                                } else if (selectedSex.equals("女")){
                                    presenter.updateSex("2");
                                }

                                // The loading view stays until the presenter's reload brings a new
                                // onUserDetailLoaded, which hides it.
                                showLoading();
                            }
                        });
                    }
                }).setCyclic(false, false, false)
                .setSelectOptions(AppPrefs.getSex(activity))
                .setLineSpacingMultiplier(2.0f)
                .setOutSideCancelable(true)
                .build();

        // A single-level picker, so only options1 in the select listener is meaningful.
        sexPicker.setPicker(sexList);

        sexPicker.show();
    }

    /**
     * host must be an AccountSafeController for this cast to succeed. The page keys "set_avatar"
     * and "set_nick_name" are resolved by its showPage.
     */
    private void openPage(String pageName) {
        ((AccountSafeController) host).showPage(pageName);
    }

}
