/*
 * Builds a sign-in form from the comma-separated member field list of the shop stored under the
 * app's shop id, with one FormFieldView per key and only "email" marked required. Pressing the
 * button collects the trimmed values into a key-to-value map and sends it with Member.signIn. On
 * success the returned member is stored in ModuleLocator.member and the screen closes; on error
 * the message is shown and the form stays open.
 */
package com.garronia.module.member;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garronia.app.R;
import com.garronia.common.ModuleLocator;
import com.garronia.component.FormFieldView;
import com.garronia.model.ApiError;
import com.garronia.model.Member;
import com.garronia.model.Shop;
import com.garronia.shopdata.ShopRepository;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Member sign-in: one form field per member field of the stored shop (email required), sent to
 * the backend; the member it answers becomes the signed-in member (ModuleLocator.member).
 */
public class Member01Activity extends AbstractActivity {
    /**
     * Form fields in the order of the shop's member fields; signIn reads them in this same order.
     */
    private List<FormFieldView> fields = new ArrayList<FormFieldView>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_01);
        if (isRestored) {
            return;
        }
        setTitleText(getString(R.string.sign_in));
        Shop shop = ShopRepository.loadShop(this, getResources().getInteger(R.integer.shop_id));
        LinearLayout form = (LinearLayout) findViewById(R.id.layoutForm);
        // Keys come straight from splitting on commas, so any spaces around a key stay in both the
        // key and its label.
        for (String key : shop.memberFields.split(",")) {
            FormFieldView field = new FormFieldView(this);
            // The label is the key with its first letter upper-cased, so "email" gives "Email" and
            // "phone" gives "Phone".
            String label = key.substring(0, 1).toUpperCase() + key.substring(1);
            if (key.equals("email")) {
                field.addEmailField(key, label, true);
            } else {
                field.addTextField(key, label, false);
            }
            form.addView(field);
            fields.add(field);
        }
        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        Map<String, String> params = new HashMap<String, String>();
        for (FormFieldView field : fields) {
            // Validation stops at the first required field left blank, marks it with an error and
            // sends nothing.
            if (field.isRequired() && field.getValue().trim().equals("")) {
                field.setError(getString(R.string.field_required));
                return;
            }
            params.put(field.getKey(), field.getValue().trim());
        }
        Member.signIn(this, params, tag, new Member.SignInCallback() {
            @Override
            public void onResult(Member member, ApiError error) {
                if (error != null) {
                    showMessage(error.message);
                    return;
                }
                // The member returned by the backend becomes the signed-in member before the
                // screen closes.
                ModuleLocator.member = member;
                finish();
            }
        });
    }
}
