/*
 * Sign-in screen: a tap on the button checks that both fields are filled, then runs a background
 * task that loads the forum's config if needed and signs in through the shared ForumManager. Back
 * on the UI thread the task either stores the credentials and closes the screen with RESULT_OK, or
 * shows the error's message in a toast.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.documentaries.movies.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ErrorLogger;

/**
 * Signs in to the intent's forum module; on success it keeps the credentials for the module and
 * returns RESULT_OK.
 */
public class ForumSignInActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private ForumModule forumModule;
    private EditText userNameView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_signin);
        appContext = (ApplicationContext) getApplicationContext();
        // An intent without ARG_MODULE_ID looks up module 0.
        forumModule = appContext.forumManager.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
        userNameView = findViewById(R.id.user_name);
        passwordView = findViewById(R.id.password);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = userNameView.getText().toString();
                String password = passwordView.getText().toString();
                // Empty fields are caught here with a toast, before any network call.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    Toast.makeText(ForumSignInActivity.this, R.string.fill_in_all_fields, Toast.LENGTH_LONG).show();
                } else {
                    new SignInTask(userName, password).execute();
                }
            }
        });
    }

    private final class SignInTask extends AsyncTaskBase {
        private final String userName;
        private final String password;

        SignInTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        /**
         * Returns null on success, else what went wrong.
         */
        @Override
        protected Object doInBackground() {
            try {
                // A null config means the forum hasn't been loaded; loadForum also makes this
                // module the one signIn posts to, so it has to come first.
                if (forumModule.config == null) {
                    appContext.forumManager.loadForum(forumModule.id);
                }
                appContext.forumManager.signIn(userName, password);
                return null;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                // The exception itself is the result, so onPostExecute can tell failure (non-null)
                // from success (null).
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result == null) {
                // Credentials are kept only after the forum accepted them, under this module's id.
                appContext.credentialStore.setUserName(forumModule, userName);
                appContext.credentialStore.setPassword(forumModule, password);
                setResult(RESULT_OK);
                finish();
            } else {
                // The cast holds because doInBackground returns nothing but null or an Exception.
                Toast.makeText(ForumSignInActivity.this, ((Exception) result).getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled() {
        }
    }
}
