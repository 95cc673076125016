/*
 * Collects a cross-border identity record for manual review: a name, a card number, a card type
 * chosen in a spinner, and one cropped photo of the card. Tapping the upload image opens an
 * AvatarEditBottomSheet backed by mPicGetHelper. Crop results arrive in onActivityResult, which
 * stores the file path in mSettedAvatarLocalPath and shows it in ivCard. Whether ivCard is visible
 * is the "photo present" state that validate checks. When the name length, card length and photo
 * all pass, the submit button uploads the photo with the encrypted fields, then opens
 * AuthAuditBackActivity and finishes with RESULT_OK.
 */
package qsbk.app.pay.ui.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.r0adkll.slidr.Slidr;
import com.soundcloud.android.crop.Crop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.AesCipher;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PicGetHelper;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.BrowseLargeImageActivity;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.AvatarEditBottomSheet;
import qsbk.app.pay.R;

public class AuthAbroadActivity extends BaseActivity {
    /**
     * Endpoint handed to submitPicture as the upload target.
     */
    protected String AUTH_MANUAL_PHOTO = ApiUrls.AUTH_MANUAL_PHOTO;
    protected PicGetHelper mPicGetHelper;
    /**
     * Path of the cropped card photo, or null when none is chosen or it was deleted; both the
     * ivCard preview and the submit handler read it.
     */
    protected String mSettedAvatarLocalPath = null;
    private AvatarEditBottomSheet mUserPicSelectDialog;
    private User mUser;

    private EditText etName;
    private EditText etCard;
    private ImageView ivUpload;
    private ImageView ivCard;
    private ImageView ivDelete;
    private TextView tvSubmit;

    /**
     * One-based index of the spinner entry, sent as "cardtype"; the default of 1 matches spinner
     * position 0.
     */
    private int selectedCardType = 1;

    /**
     * Key passed to AesCipher.encrypt for the name and card number before upload.
     */
    private String aesKey = "YOUR_AES_KEY_16B";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_abroad;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.auth_abroad));

        etName = (EditText) $(R.id.et_name);
        etCard = (EditText) $(R.id.et_card);
        ivUpload = (ImageView) $(R.id.iv_upload);
        ivCard = (ImageView) $(R.id.iv_card);
        ivDelete = (ImageView) $(R.id.iv_delete);
        tvSubmit = (TextView) $(R.id.tv_submit);
    }

    @Override
    protected void initData() {
        // Read once here; its platform id is sent as user_id when the form is submitted.
        mUser = AppHelper.getInstance().getUserInfoProvider().getUser();

        etName.addTextChangedListener(mTextWatcher);
        etCard.addTextChangedListener(mTextWatcher);

        ivUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSelectPic();
            }
        });
        // Returns to the no-photo state; because ivCard becomes GONE, the validate call that
        // follows always disables submit.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivDelete.setVisibility(View.GONE);
                ivCard.setVisibility(View.GONE);
                ivUpload.setVisibility(View.VISIBLE);
                mSettedAvatarLocalPath = null;
                validate();
            }
        });

        ivCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_browse = new Intent(AuthAbroadActivity.this, BrowseLargeImageActivity.class);
                intent_browse.putExtra("url", "file://" + mSettedAvatarLocalPath);
                startActivity(intent_browse);
            }
        });

        // The order of this list fixes the cardtype values: the first entry sends 1 and the fifth
        // sends 5.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.auth_china_hongkong_id));
        list.add(getString(R.string.auth_china_macao_id));
        list.add(getString(R.string.auth_china_taiwan_id));
        list.add(getString(R.string.auth_china_ga_permit_id));
        list.add(getString(R.string.auth_china_t_permit_id));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long arg3) {
                // Position is zero-based, so picking the third entry (i = 2) stores 3.
                selectedCardType = i+1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper receives savedInstanceState; the bottom sheet, the non-crop activity results
        // and the final upload all go through this one instance.
        mPicGetHelper = new PicGetHelper(this, savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A cancelled or failed result returns before super and before the helper, so the current
        // photo state is left as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);

        // Crop output is handled here; every other request code goes to mPicGetHelper.
        if (requestCode == Crop.REQUEST_CROP) {
            if (data != null) {
                String filePath = Crop.getOutput(data).getPath();
                if (!TextUtils.isEmpty(filePath)) {
                    //记录下新头像的本地路径
                    mSettedAvatarLocalPath = filePath;
                    // After a 500 ms delay the photo loads into ivCard and the views swap, so
                    // ivCard is already VISIBLE by the time validate runs.
                    ivCard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ivCard.setImageURI(Uri.parse("file://" + mSettedAvatarLocalPath));
                            ivCard.setVisibility(View.VISIBLE);
                            ivDelete.setVisibility(View.VISIBLE);
                            ivUpload.setVisibility(View.GONE);
                            // Re-runs validate only when the name and card lengths already pass;
                            // otherwise submit stays in its previous state.
                            if (etName.getText().toString().length() >= 2 && etCard.getText().toString().length() >= 8 && etCard.getText().toString().length() <= 18) {
                                validate();
                            }
                        }
                    }, 500);
                }
            }
        } else {
            mPicGetHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to the bottom sheet, but only once it has been created by
        // toSelectPic.
        if (mUserPicSelectDialog != null) {
            mUserPicSelectDialog.onRequestPermissionsResult(requestCode, grantResults);
        }
    }


    private void toSelectPic() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        // Created lazily on first use and reused afterwards, so it keeps its link to
        // mPicGetHelper.
        if (mUserPicSelectDialog == null) {
            mUserPicSelectDialog = new AvatarEditBottomSheet(this, mPicGetHelper);
        }
        mUserPicSelectDialog.show();
    }

    /**
     * Runs validate on every edit of the name or the card field.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            validate();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Submit is enabled when the name has at least 2 characters, the card number has 8 to 18, and
     * ivCard is visible. For example, a 7-character name, a 9-character number and a shown photo
     * pass. Each passing call installs a fresh click listener that reads the fields at click time.
     * Any exception disables the button.
     */
    private void validate() {
        try {
            if (etName.getText().toString().length() >= 2 && etCard.getText().toString().length() >= 8 && etCard.getText().toString().length() <= 18 && ivCard.getVisibility() == View.VISIBLE) {
                //激活上传按钮
                tvSubmit.setEnabled(true);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //获取图片信息
                        if (mSettedAvatarLocalPath != null) {
                            // fileInfo carries only the source ids. map repeats them and adds
                            // user_id and the form fields.
                            Map<String, String> fileInfo = new HashMap<String, String>();
                            fileInfo.put("source", "" + AppHelper.getInstance().getUserInfoProvider().getUserOrigin());
                            fileInfo.put("source_id", "" + AppHelper.getInstance().getUserInfoProvider().getUserId());

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("user_id", Long.toString(mUser.getPlatformId()));
                            map.put("source", "" + AppHelper.getInstance().getUserInfoProvider().getUserOrigin());
                            map.put("source_id", "" + AppHelper.getInstance().getUserInfoProvider().getUserId());

                            // If an encrypt call throws, the remaining puts in this block are
                            // skipped and the upload still proceeds with the entries already
                            // added.
                            try {
                                map.put("name", AesCipher.encrypt(aesKey, etName.getText().toString()));
                                map.put("cardtype", "" + selectedCardType);
                                map.put("idcard", AesCipher.encrypt(aesKey, etCard.getText().toString()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only onSuccess is handled: it opens the audit screen, reports
                            // RESULT_OK to the caller and closes this screen.
                            mPicGetHelper.submitPicture(AUTH_MANUAL_PHOTO, mSettedAvatarLocalPath, getString(R.string.auth_upload_info), fileInfo, map, new PicGetHelper.PicSubmitCallback() {
                                @Override
                                public void onSuccess(String pid) {
                                    Intent intent = new Intent(AuthAbroadActivity.this, AuthAuditBackActivity.class);
                                    startActivity(intent);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }
                    }
                });
            } else {
                //灰化上传按钮
                tvSubmit.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            //灰化上传按钮
            tvSubmit.setEnabled(false);
        }
    }
}
