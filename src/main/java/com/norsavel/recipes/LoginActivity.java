/*
 * Reads an email and password, signs in through Firebase Auth and, on success, replaces the whole
 * task with MainActivity. The click listener set in onCreate calls signIn(). signIn() calls
 * Firebase only when both fields are non-empty, and the completion listener then either navigates
 * or shows a toast.
 */
package com.norsavel.recipes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs in with email and password and opens MainActivity in a fresh task.
 */
public class LoginActivity extends AppCompatActivity {

    EditText emailField, passwordField;
    Button signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailField = findViewById(R.id.emailField);
        passwordField = findViewById(R.id.passwordField);
        signInButton = findViewById(R.id.signInButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        // The email is trimmed but the password is not, so spaces count as password characters.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // The check runs after trimming, so an email of only spaces gets the checkEmailPassword
        // toast and no network call.
        if (email.length() == 0 || password.length() == 0) {
            Toast.makeText(this, getString(R.string.checkEmailPassword), Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The task is cleared, so back cannot return to the sign-in screen.
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.signInFailed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
