/*
 * Lets a user sign in, either automatically from an account saved in shared preferences or by
 * typing a username and password. Both paths go through login(username, password, token), which
 * posts the credentials together with the device's push registration id and a token. On a 200 code
 * it stores the returned user data and an account record (username, password, new token), then
 * opens MainActivity and finishes. Each pending request is kept in cancelList so onDestroy can
 * cancel it, and a flag toggles the password field between masked and visible text.
 */
package com.privalio.xfy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.privalio.xfy.entity.Account;
import com.privalio.xfy.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录页面
 * 
 */
//@formatter:off
@ContentView(R.layout.activity_login)
public class LoginActivity extends Activity {


	@ViewInject(R.id.etUsername)
	private EditText etUsername;

    @ViewInject(R.id.et_Password)
    private EditText etPassword;

    @ViewInject(R.id.btnClearAccount)
    private Button btnClearAccount;

    @ViewInject(R.id.btnLogin)
    private Button btnLogin;

    @ViewInject(R.id.btnShowPwd)
    private Button btnShowPassword;


    @ViewInject(R.id.imgUser)
    private ImageView imageUser;

	/**
	 * Handles for every request started here; onDestroy cancels them so callbacks stop once the
	 * screen is gone.
	 */
	protected List<Callback.Cancelable> cancelList = new ArrayList<Callback.Cancelable>();

    /**
     * True while the password is masked; showPassword reads it to pick the next look and then
     * flips it.
     */
    private boolean isClose = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			//@formatter:off
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// The saved account is the JSON written after a successful login; when present, its
			// username, password and token are replayed so a returning user skips typing.
			Account account = SharedPreferenceUtils.get(Account.class, getApplicationContext(), "user", "account");
			if(account != null){
				login(account.getUsername(), account.getPassword(), account.getToken());
			}

			// Binds the annotated view fields and click handlers; until this runs those fields are
			// null.
			x.view().inject(this);
		}catch(Exception e){
			//@formatter:on
		}
	}

	@Event(value = R.id.btnClearAccount, type = View.OnClickListener.class)
	private void clearAccount(View view) {
        etUsername.setText(null);
        etPassword.setText(null);
        etUsername.findFocus();
	}


	@Event(value = R.id.btnLogin, type = View.OnClickListener.class)
	private void login(View view) {
        // A typed login sends an empty token, unlike the saved-account path, which sends the
        // stored one.
        login(etUsername.getText().toString(), etPassword.getText().toString(), "");
	}

	private void login(final String username, final String password, final String  token) {
        try{
            // Registration id the push SDK assigned to this device, sent along with the login.
            String registrationID = JPushInterface.getRegistrationID(getApplicationContext());

            RequestParams params = new RequestParams("https://zs.example/api/user/loginPb.htm");
            // The token travels both as a header and as a query parameter, while username and
            // password go in the body.
            params.setHeader("token", token);
            params.addBodyParameter("username", username);
            params.addBodyParameter("password", password);
            params.addQueryStringParameter("city", "taiyuan");
            params.addQueryStringParameter("registrationId", registrationID);
            params.addQueryStringParameter("token", token);
            // The returned Cancelable is stored so onDestroy can stop the request if the user
            // leaves first.
            cancelList.add(x.http().post(params, new Callback.CommonCallback<JSONObject>() {

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    Toast.makeText(getApplicationContext(), "登录异常 " + cex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(getApplicationContext(), "登录异常 " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(JSONObject result) {
                    System.out.println("登录结果：" + result);
                    try {

                        // Only 200 counts as success; 400404 shows the server's own msg text, 500
                        // shows a fixed message, and any other code gives no feedback.
                        if(result.getInt("code") == 200){
                            //保存用户信息
                            SharedPreferenceUtils.put(getApplicationContext(), "user", "user", result.getString("data"));
                            JSONObject account = new JSONObject();
                            account.put("username", username);
                            account.put("password", password);
                            // Takes the token from the response, not the one sent, so the next
                            // automatic login replays the newest token.
                            account.put("token", result.getJSONObject("data").getString("token"));
                            SharedPreferenceUtils.put(getApplicationContext(), "user", "account", account.toString());

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen, so pressing back in MainActivity
                            // does not return here.
                            finish();
                        } else if(result.getInt("code") == 400404){
                            Toast.makeText(getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                        } else if(result.getInt("code") == 500){
                            Toast.makeText(getApplicationContext(), "重复登录失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Reached when code, data or token is missing or of the wrong type, or a
                        // preference write throws.
                        Toast.makeText(getApplicationContext(), "登录异常 " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }));
        }catch(Exception e){

        }
	}

	//@formatter:on


    @Event(value = R.id.btnShowPwd, type = View.OnClickListener.class)
    private void showPassword(View view) {

        // Example: the first tap, with isClose true, shows the open-eyes image and plain text; the
        // second tap restores the masked password and closed-eyes image.
        if (isClose) // 亮
        {
            imageUser.setImageResource(R.drawable.login_open_eyes);
            btnShowPassword.setBackgroundResource(R.drawable.login_see_pwd);
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            imageUser.setImageResource(R.drawable.login_close_eyes);
            btnShowPassword.setBackgroundResource(R.drawable.login_nosee_pwd);
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        isClose =  !isClose;
    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is never pruned, so this walks every request started during the activity's
		// life.
		for (int i = 0; i < this.cancelList.size(); i++) {
			this.cancelList.get(i).cancel();
		}
	}


}
