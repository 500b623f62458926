/*
 * Loads the skill groups from the server and shows each group as an optional header followed by
 * one switch per option, then keeps a JSON snapshot of the groups as loaded. Toggling a switch
 * writes straight into its DriverOption. Save, back and close all rebuild the JSON from the same
 * groups and compare its text with the snapshot. Unchanged data just pops the fragment. Changed
 * data is sent with UpdateSkillRequest on save, while back first opens a dialog whose buttons
 * either leave or save.
 */
package settings;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.binding.SettingSkillBinding;
import app.common.BackgroundStyles;
import app.common.ResourceUtils;
import app.common.ThemeColors;
import config.AppState;
import app.lorrano.LorraNoFragment;
import app.lorrano.LorraNoGroup;
import app.lorrano.DriverOption;
import app.fragments.BaseJsonFragment;
import app.fragments.Closable;
import app.request.SkillListRequest;
import app.request.UpdateSkillRequest;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;

import dialogs.CustomDialog;
import dialogs.MessageDialog;

import featureflag.Feature;
import featureflag.FeatureConfig;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillSettingsFragment
        extends BaseJsonFragment
        implements Closable
{
    private SettingSkillBinding binding;
    private MainActivity activity;
    /**
     * Holds the same group objects whose options the switches edit, so JSON rebuilt from it is
     * built from the edited objects.
     */
    private ArrayList skills = new ArrayList();
    /**
     * Compared by text in saveSkills and confirmLeave; stays an empty object until a non-empty
     * list is bound.
     */
    private JSONObject originalJson = new JSONObject();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = ((MainActivity)getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding =  SettingSkillBinding.inflate(inflater,container,false);
        return binding.getRootView();
    }

    @Override
    public void onViewCreated(View view , Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar's help text serves as the save button, with larger text, and back goes
        // through the unsaved-changes check.
        binding.titleBar.tvTitle.setText("專長設定");
        binding.titleBar.tvHelp.setTextColor(Color.parseColor("#007AFF"));
        binding.titleBar.tvHelp.setText("儲存");
        binding.titleBar.tvHelp.setTextColor(getResources().getColor(R.color.PrimaryTextColor));

        binding.titleBar.tvHelp.setOnClickListener(view_->{
            onSaveClick(view_);
        });

        binding.titleBar.tvHelp.setVisibility(View.VISIBLE);

        binding.titleBar.tvHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP,18f);
        binding.titleBar.tvBack.setOnClickListener(view_->{
            onLeaveClick(view_);
        });

        binding.contentLayout.setBackgroundColor(ResourceUtils.getColor(activity, R.color.FragmentBackgroundColor));
        // The driver attribute link is shown only while the USE_DPH_FUNCTION_123_SKILL feature is
        // disabled.
        binding.driverAttributeText.setVisibility(!FeatureConfig.isEnabled(Feature.USE_DPH_FUNCTION_123_SKILL) ? View.VISIBLE : View.GONE);
        // Loading starts only after the binding and title bar are set up, because the result
        // callback writes into those views.
        loadSkills();
    }

    /**
     * Builds a centered dialog button label on a transparent background; vertical padding is 20
     * times the density, e.g. 40 px at density 2.
     */
    private TextView createHeaderView(String text,String color)
    {
        float density = ThemeColors.getDensity();
        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextColor(Color.parseColor(color));
        textView.setBackgroundColor(Color.parseColor("#00000000"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
        textView.setPadding(0,(int)(density * 20),0,(int)(density * 20));

        return textView;
    }

    private void loadSkills()
    {
        new SkillListRequest(AppState.ipAddress, "1", (result)->{onSkillsLoaded((ArrayList)result);}, (error_)->{ showError((String)error_); }).start();
    }
    /**
     * An empty list shows the no-data text and returns before the snapshot, leaving originalJson
     * unchanged. With the initial empty snapshot, save and leave then both compare {} with {} and
     * just pop.
     */
    private void bindSkills(ArrayList result)
    {
        skills.clear();
        skills.addAll(result);
        if(result.size() == 0)
        {
            binding.loadText.setText("查無資料");
            return;
        }
        else
        {
            binding.loadText.setVisibility(View.GONE);
            binding.driverAttributeText.setVisibility(!FeatureConfig.isEnabled(Feature.USE_DPH_FUNCTION_123_SKILL) ? View.VISIBLE : View.GONE);
            binding.driverAttributeText.setText("查司機特徵");
            binding.driverAttributeText.setTextColor(ResourceUtils.getColor(activity,R.color.PrimaryTextColor));
            BackgroundStyles.setScaledRoundedHexBackground(binding.driverAttributeText,"#00000000",4,AppState.debugMode ? "#6AD2FF" : "#007AFF" , 15);
            binding.driverAttributeText.setOnClickListener(view->{onDetailClick(view);});
            binding.skillLayout.setVisibility(View.VISIBLE);
            for(int i = 0; i < result.size();i++)
            {
                LorraNoGroup group = (LorraNoGroup)result.get(i);
                if(group.description.length() != 0)
                {
                    TextView textView = new TextView(activity,null,0, R.style.SettingSkillTitle);
                    textView.setText(group.description);
                    textView.setPadding((int)(10 * AppState.scaleFactor),(int)(20 * AppState.scaleFactor),(int)(20 * AppState.scaleFactor),(int)(10 * AppState.scaleFactor));

                    binding.skillLayout.addView(textView);
                }

                for(int j = 0; j < group.options.size();j++)
                {
                    DriverOption option = (DriverOption)group.options.get(j);
                    SwitchCompat sw = new SwitchCompat(activity);
                    // setChecked runs before the listener is attached, so setting the initial
                    // state does not call onSkillChecked.
                    sw.setChecked(option.on);
                    sw.setText(option.desc);
                    sw.setEnabled(option.enabled);
                    sw.setPadding((int)(20 * AppState.scaleFactor),(int)(10 * AppState.scaleFactor),(int)(20* AppState.scaleFactor),(int)(10 * AppState.scaleFactor));
                    sw.setTextSize(24f);
                    sw.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000" ));
                    sw.setOnCheckedChangeListener((compoundButton,checked)->{onSkillChecked(option,compoundButton,checked);});
                    binding.skillLayout.addView(sw);
                }

            }
        }

        // Taken after the switches exist but before any user change, with the same group order and
        // toJson as saveSkills and confirmLeave, so the texts can be compared directly.
        originalJson = new JSONObject();
        for(int i = 0; i < skills.size();i++)
        {
            LorraNoGroup group = (LorraNoGroup)skills.get(i);
            try
            {
                originalJson.put(group.type,group.toJson());
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Only updates the model; nothing is sent until a save.
     */
    private static void onSkillChecked(DriverOption option, CompoundButton compoundButton, boolean checked)
    {
        option.on = checked;
    }

    private void onDetailClick(View view)
    {
        LorraNoFragment featureFragment = new LorraNoFragment();
        activity.showFragment(featureFragment);
    }
    private void onSkillsLoaded(ArrayList result)
    {
        bindSkills(result);
    }

    private void showError(String error)
    {
        binding.loadText.setText(error);
    }

    private void onSaveClick(View view)
    {
        saveSkills();
    }

    private void onLeaveClick(View view)
    {
        confirmLeave();
    }

    /**
     * Called with the update reply's message; the fragment is popped right after the dialog is
     * shown, whatever the message says.
     */
    private void showAlert(String message)
    {
        MessageDialog.showWithButton(activity,"專長設定",message,"了解").show();
        activity.popFragment();
    }

    private void onLeaveConfirm(Dialog dialog,View view)
    {
        activity.popFragment();
        dialog.dismiss();
    }

    /**
     * If there are changes, the pop happens later in showAlert once the update answers; otherwise
     * saveSkills pops at once.
     */
    private void onSaveConfirm(Dialog dialog,View view)
    {
        saveSkills();
        dialog.dismiss();
    }
    private void saveSkills()
    {
        // A group whose toJson throws is logged and left out of this JSON.
        JSONObject newJson = new JSONObject();
        for(int i = 0; i < skills.size();i++)
        {
            LorraNoGroup group = (LorraNoGroup)skills.get(i);
            try
            {
                newJson.put(group.type,group.toJson());
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }

        if(newJson.toString().equals(originalJson.toString()))
        {
            activity.popFragment();
        }
        else
        {

            // The reply message goes to showAlert, which also closes this fragment.
            new UpdateSkillRequest("1",AppState.ipAddress,newJson,(message)->showAlert((String)message)).start();

        }
    }

    /**
     * Same comparison as saveSkills, but a change opens a dialog instead of saving: the red button
     * pops without saving and the blue one saves through onSaveConfirm.
     */
    private void confirmLeave()
    {
        JSONObject newJson = new JSONObject();
        for(int i = 0; i < skills.size();i++)
        {
            LorraNoGroup group = (LorraNoGroup)skills.get(i);
            try
            {
                newJson.put(group.type,group.toJson());
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }

        if(newJson.toString().equals(originalJson.toString()))
        {
            activity.popFragment();
        }
        else
        {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setTitle("提醒");
            dialog.setContent("是否放棄不儲存");

            TextView leave = createHeaderView("離開","#FF0000");
            TextView save = createHeaderView("儲存","#007AFF");
            dialog.addButton(leave,(dialog_,view)->{onLeaveConfirm(dialog_,view);});
            dialog.addButton(save,(dialog_,view)->{onSaveConfirm(dialog_,view);});

            dialog.getDialog().show();
        }
    }

    @Override
    public void close()
    {
        // Closing this way saves any change without asking, unlike the back button.
        saveSkills();
    }

}
