/*
 * Lets the user change their password: the three input fields are checked locally, and only when
 * the new password differs from the old one and matches the confirmation is a POST sent carrying
 * the uid of the stored user. A 200 response clears the stored login data and restarts the login
 * screen in a fresh task, while a 400404 response shows the server's msg. Each request handle goes
 * into cancelList, inherited from TitleActivity, and onDestroy cancels every entry.
 */
package com.privalio.xfy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.entity.User;
import com.privalio.xfy.utils.SharedPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_password)
public class PasswordActivity extends TitleActivity {

    @ViewInject(R.id.etOldPwd)
    private EditText etOldPwd;
    @ViewInject(R.id.etPassword)
    private EditText etPassword;
    @ViewInject(R.id.etConfirm)
    private EditText etConfirm;
    @ViewInject(R.id.btnConfirm)
    private Button btnConfirm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and registers the @Event click handler, so it must run
        // before any field is read or the button can respond.
        x.view().inject(this);
        initTitleBarHideSetting(true,R.string.title_activity_password);
    }

    /**
     * The checks run in order, so old "a", new "a" and confirm "b" shows the same-as-old message,
     * not the mismatch one. Three empty fields also fail the first check.
     */
    @Event({R.id.btnConfirm})
    private void modifyPassword(View view) {
        // 保存修改的密码
        String oldpwd =  etOldPwd.getText().toString();
        String pwd =  etPassword.getText().toString();
        String confirm = etConfirm.getText().toString();
        if (oldpwd.equals(pwd)) {
            Toast.makeText(getApplicationContext(),"新密码不能和旧密码相同",Toast.LENGTH_SHORT).show();
        } else if (!pwd.equals(confirm)) {
            Toast.makeText(getApplicationContext(),"新密码必须和确认密码相同",Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams("https://api.example/api/user/doResetPassword.htm");
            // The uid comes from the "user" entry saved in preferences, so a logged-in user must
            // already be stored.
            params.addBodyParameter("uid", SharedPreferenceUtils.get(User.class,getApplicationContext(),"user","user").getUid());
            // city is sent in the query string, while the other values go in the form body.
            params.addQueryStringParameter("city","taiyuan");
            params.addBodyParameter("oldpassword",oldpwd);
            params.addBodyParameter("password",pwd);
            params.addBodyParameter("repassword",confirm);
            // Keeping the returned handle lets onDestroy cancel the request if the screen closes
            // first.
            cancelList.add(x.http().post(params, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {

                    try {
                        // Only codes 200 and 400404 get a response, so any other code gives the
                        // user no feedback.
                        if(result.getInt("code")==200) {
                            Toast.makeText(getApplicationContext(), "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
                            // Both stored entries are removed so the login screen starts with no
                            // saved session.
                            SharedPreferenceUtils.remove(getApplicationContext(),"user","user");
                            SharedPreferenceUtils.remove(getApplicationContext(),"user","account");
                            Intent login = new Intent(PasswordActivity.this, LoginActivity.class);
                            // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot
                            // return to this screen or the screens before it.
                            login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(login);
                        } if(result.getInt("code")==400404) {
                            Toast.makeText(getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A reply without an int code or without msg ends up here and is only
                        // logged.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(getApplicationContext(), "密码修改失败 " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            }));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < cancelList.size(); i++) {
            cancelList.get(i).cancel();
        }
    }
}
