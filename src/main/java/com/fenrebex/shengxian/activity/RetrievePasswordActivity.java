/*
 * Lets a user reset a forgotten password with a phone number. As the user types, the phone field
 * is reformatted into groups of 3, 4 and 4 digits. Tapping the code label checks the number and
 * requests a verification code. A successful reply starts a 60-second lockout on the label and
 * stores the reply's "list" value in code_back. Tapping the button checks the phone, the code and
 * both password entries, and posts the reset only once code_back has been set. A success reply
 * closes the screen.
 */
package com.fenrebex.shengxian.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.BarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.L;
import com.fenrebex.shengxian.utils.RegexUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：找回密码Activity
 */
public class RetrievePasswordActivity extends BarBaseActivity {

    /**
     * The phone field holds display spaces, so every check and request strips them before using
     * the number.
     */
    private EditText nameEt,codeEt,PswEt,confirmPswEt;
    private TextView codeTv;
    private ImageView removeIv;
    private Button bt;

    /**
     * Set only when the code request answers "1" and null until then; submitResetPwd will not post
     * while it is null. The code the user types is what gets sent to the server.
     */
    private String code_back;
    /**
     * Holds the countdown started by countDown; each successful code request starts a new one and
     * stores it here.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        setTitleString("忘记密码");
        initViews();

    }

    private void initViews() {

        nameEt = (EditText) getView( R.id.nameEt );
        removeIv = (ImageView) getView( R.id.removeIv );
        codeEt = (EditText) getView( R.id.codeEt );
        codeTv = (TextView) getView( R.id.codeTv );
        PswEt = (EditText) getView( R.id.PswEt );
        confirmPswEt = (EditText) getView( R.id.confirmPswEt );
        bt = (Button) getView( R.id.bt );

        // The activity handles clicks for all three views, and onClick dispatches them by view id.
        bt.setOnClickListener( this );
        codeTv.setOnClickListener( this );
        removeIv.setOnClickListener( this );

        // Rewrites the phone text into 3-4-4 groups separated by spaces; for example, typing
        // 13812345678 shows "138 1234 5678".
        nameEt.addTextChangedListener( new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear button is visible only while the field has text.
                if (s == null || s.length() == 0) {
                    removeIv.setVisibility( View.GONE );
                } else {
                    removeIv.setVisibility( View.VISIBLE );
                    StringBuilder sb = new StringBuilder();
                    // Rebuilds the text by dropping spaces except at positions 3 and 8. Whenever
                    // the rebuilt text reaches length 4 or 9 and its last char is not a space, a
                    // space goes in before that char, so "1381" becomes "138 1".
                    for (int i = 0; i < s.length(); i++) {
                        if (i != 3 && i != 8 && s.charAt( i ) == ' ') {
                            continue;
                        } else {
                            sb.append( s.charAt( i ) );
                            if (sb.length() == 4 || sb.length() == 9) {
                                if (sb.charAt( sb.length() - 1 ) != ' ') {
                                    sb.insert( sb.length() - 1, ' ' );
                                }
                            }
                        }
                    }
                    // Rewrites only when the formatted text differs. setText runs this watcher
                    // again, and that second pass finds the text already formatted and stops, so
                    // the rewrite does not loop.
                    if (!sb.toString().equals( s.toString() )) {
                        // The cursor goes after the edited char. If a separator space sits at the
                        // edit position, the cursor skips forward past it on insertion or back on
                        // deletion; any other one-char deletion moves it back one. For example,
                        // typing the 4th digit after "138" (start 3, before 0) gives index 5,
                        // after "138 1".
                        int index = start + 1;
                        if (sb.charAt( start ) == ' ') {
                            if (before == 0) {
                                index++;
                            } else {
                                index--;
                            }
                        } else {
                            if (before == 1) {
                                index--;
                            }
                        }
                        nameEt.setText( sb.toString() );
                        nameEt.setSelection( index );
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        } );

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.removeIv:
                nameEt.setText( "" );
                removeIv.setVisibility( View.GONE );
                break;
            case R.id.codeTv:
                getVeriCode();
                break;
            case R.id.bt:
                submitResetPwd();
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getVeriCode() {
        String phone = nameEt.getText().toString();
        L.l(phone);
        // Both tests mean an empty field; either way the field shows the error and takes focus.
        if (phone.isEmpty() | phone.equals( "" )) {
            nameEt.setError( "请输入账号" );
            nameEt.requestFocus();
        } else {
            // Splitting on single spaces and joining the pieces removes the grouping, so "138 1234
            // 5678" becomes "13812345678" for the mobile-number check.
            String[] s = phone.split( " " );
            phone = "";
            for (int i = 0; i < s.length; i++) {
                phone += s[i];
            }
            L.l(phone);
            if (!RegexUtil.validateMobileNumber( phone )) {
                ShowToast("请输入正确的手机号");
            } else {
                getCode();
            }
        }
    }

    // 访问网络获取验证码
    private void getCode() {

        RequestParams params = new RequestParams();
        // Sends the number with its spaces removed, along with type "2".
        params.put("tel", nameEt.getText().toString().replace(" ",""));
        params.put("type", "2");
        MyHttpClient.get("Buyer/gainCode", params,new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    String code = response.getString("code").toString();
                    // Reply code "0" means failure, "1" success and "3" an unregistered number.
                    // Any other code, or a JSON parse error, shows nothing.
                    if ("0".equals(code)) {
                        T.showShort(RetrievePasswordActivity.this, "获取验证码失败0");
                    } else if ("1".equals(code)) {
                        T.showShort(RetrievePasswordActivity.this, "获取验证码成功");
                        // The countdown starts before "list" is read, so the label stays locked
                        // even if reading "list" throws.
                        countDown();

                        code_back = response.getString("list").toString();
                        Log.i("WOLF", "verification code received");
                    } else if ("3".equals(code)) {
                        T.showShort(RetrievePasswordActivity.this, "手机号未注册");
                    }
                } catch (JSONException e) {
                }
            }

            // The HTTP library calls one of two failure overloads, depending on whether the error
            // body is JSON or a plain string.
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(RetrievePasswordActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responeString, Throwable throwable) {
                T.showShort(RetrievePasswordActivity.this, "获取验证码失败1");
            }

        });
    }

    /**
     * 倒计时的方法
     */
    private void countDown() {
        // Runs for 60 000 ms in 1000 ms ticks. Each tick disables the label, grays it and shows
        // the whole seconds left; 45 000 ms remaining shows "45s".
        timer = new CountDownTimer( 60 * 1000, 1000 ) {
            public void onTick(long millisUntilFinished) {
                // 设置为不可用
                codeTv.setEnabled( false );
                codeTv.setBackgroundColor( Color.GRAY );
                codeTv.setText(
                        millisUntilFinished / 1000 + "s" );
            }

            // Re-enables the label and restores its colour and text so a new code can be
            // requested.
            public void onFinish() {
                codeTv.setEnabled( true );
                codeTv.setBackgroundColor( Color.parseColor( "#57C3E9" ) );
                codeTv.setText( "获取验证码" );
            }
        }.start();
    }

    /**
     * 校验输入后提交重置密码
     */
    private void submitResetPwd() {
        // Checks run in order: phone, code, password, confirmation. The first failure sets an
        // error on that field and stops, so only one error shows at a time.
        String phone = nameEt.getText().toString().trim();
        L.l(phone);
        if (phone.isEmpty() | phone.equals( "" )) {
            nameEt.setError( "请输入账号" );
            nameEt.requestFocus();
        } else {
            String[] s = phone.split( " " );
            phone = "";
            for (int i = 0; i < s.length; i++) {
                phone += s[i];
            }
            L.l(phone);
            if (!RegexUtil.validateMobileNumber( phone )) {
                nameEt.setError( "请输入正确的手机号码" );
                nameEt.requestFocus();
            } else {
                String code = codeEt.getText().toString().trim();
                if (code.isEmpty() | code.equals( "" )) {
                    codeEt.setError( "请输入验证码" );
                    codeEt.requestFocus();
                } else {
                    String password = PswEt.getText().toString().trim();
                    if (password.isEmpty() | password.equals( "" )) {
                        PswEt.setError( "请输入密码" );
                        PswEt.requestFocus();
                    } else if (!RegexUtil.validatePassword( password )) {
                        PswEt.setError( "密码由数字、符号、字母组成，至少6位" );
                        PswEt.requestFocus();
                    } else {
                        String confirmPsw = confirmPswEt.getText().toString().trim();
                        if (confirmPsw.isEmpty() | confirmPsw.equals( "" )) {
                            confirmPswEt.setError( "请输入密码" );
                            confirmPswEt.requestFocus();
                        } else if (!RegexUtil.validatePassword( confirmPsw )) {
                            confirmPswEt.setError( "密码由数字、符号、字母组成，至少6位" );
                            confirmPswEt.requestFocus();
                        } else if (!password.equals( confirmPsw )) {
                            confirmPswEt.setError( "两次密码不相同" );
                        } else if (code_back != null) {
                            // 验证码由服务器校验
                            doResetPwd();
                        } else {
                            // Reached when no code request on this screen has succeeded yet.
                            codeEt.setError( "验证码错误" );
                            codeEt.requestFocus();
                        }
                    }
                }
            }
        }
    }

      // 访问网络重置密码
    private void doResetPwd() {

        RequestParams params = new RequestParams();
        // The phone is sent without spaces, the code trimmed, and the new password taken from the
        // confirmation field as typed.
        params.put("tel", nameEt.getText().toString().replace(" ",""));
        params.put("auth_code", codeEt.getText().toString().trim());
        params.put("new_pwd", confirmPswEt.getText().toString());
        MyHttpClient.post("Buyer/resetPwd", params,new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    String code = response.getString("code").toString();
                    // Reply "1" closes the screen, and "0" and "2" show a message. Other codes and
                    // parse errors show nothing.
                    if ("0".equals(code)) {
                        T.showShort(RetrievePasswordActivity.this, "重置失败0");
                    } else if ("1".equals(code)) {
                        T.showShort(RetrievePasswordActivity.this, "重置成功");
                        finish();
                    } else if ("2".equals(code)) {
                        T.showShort(RetrievePasswordActivity.this, "该手机号未被注册");
                    }
                } catch (JSONException e) {
                }
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(RetrievePasswordActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responeString, Throwable throwable) {
                T.showShort(RetrievePasswordActivity.this, "重置失败1");
            }

        });
    }

}
