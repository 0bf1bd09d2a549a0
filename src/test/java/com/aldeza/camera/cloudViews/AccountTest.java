/*
 * Drives the account screens end to end against the cloud from AppTest. It covers sign-up, log-in
 * with and without remember-me, password recovery with a one-time code, and a password change
 * while signed in. Helpers fill fields and tap buttons the way a user would. Each step is checked
 * by the dialog message shown and the next activity started. Most tests get an existing account
 * from newAccount, and the sign-up test builds a nanoTime-based address so it is new on each run.
 */
package com.aldeza.camera.cloudViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.aldeza.camera.AppTest;
import com.aldeza.camera.R;

import org.junit.Test;

public class AccountTest extends AppTest {

    /**
     * Meets the sign-up rule the tests check, since it has both a digit and a special character.
     */
    private static final String PASSWORD = "secret1!";

    /**
     * Fills the log-in form and submits it. When remember is set, the remember-me box is ticked
     * before the tap, so the credentials can be prefilled later. Returns the activity so the
     * caller can read what it started.
     */
    private LoginActivity logIn(String email, String password, boolean remember) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        if (remember) {
            tap(login, R.id.remember_me);
        }
        tap(login, R.id.log_in);
        return login;
    }

    /**
     * Fills every sign-up field correctly, including the privacy-policy radio, so the only thing
     * left to check is the service's answer for this email.
     */
    private SignUpActivity signUp(String email) {
        SignUpActivity signUp = open(SignUpActivity.class);
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, PASSWORD);
        type(signUp, R.id.confirmPassword, PASSWORD);
        tap(signUp, R.id.sign_up_policy_radio);
        tap(signUp, R.id.sign_up);
        return signUp;
    }

    @Test
    public void signUpThenLogIn() {
        // nanoTime makes the address unique, so this sign-up is not refused as already registered.
        String email = "new." + System.nanoTime() + "@example.com";
        SignUpActivity signUp = signUp(email);
        assertEquals("Your account is made, please log in", dialogMessage());
        tapDialogOk();
        // After OK, sign-up goes to the log-in screen and finishes itself, so it is not left under
        // the log-in screen.
        assertEquals(LoginActivity.class.getName(), started(signUp).getComponent().getClassName());
        assertTrue(signUp.isFinishing());

        assertEquals(DeviceListActivity.class.getName(), started(logIn(email, PASSWORD, false)).getComponent().getClassName());
    }

    @Test
    public void aSecondSignUpOfTheSameEmailIsRefused() {
        // newAccount has already registered this address, so signing up with it again must fail,
        // and the screen stays open for another try.
        SignUpActivity signUp = signUp(newAccount(PASSWORD));
        assertEquals("This e-mail is already registered", dialogMessage());
        tapDialogOk();
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void signUpChecksEachFieldInTurn() {
        // Each tap fixes one more field. This shows the checks run in order and stop at the first
        // failure: empty email, then password content, then the confirmation match, then the
        // policy choice.
        SignUpActivity signUp = open(SignUpActivity.class);
        tap(signUp, R.id.sign_up);
        assertEquals(signUp.getString(R.string.please_enter_the_email_address), dialogMessage());
        type(signUp, R.id.email, "a@example.com");
        // abcdef1 has a digit but no special character, so it fails the password rule before the
        // confirmation is compared.
        type(signUp, R.id.password, "abcdef1");
        type(signUp, R.id.confirmPassword, "abcdef1");
        tap(signUp, R.id.sign_up);
        assertEquals(signUp.getString(R.string.password_must_contain_one_digit_and_one_special_character), dialogMessage());
        type(signUp, R.id.password, PASSWORD);
        tap(signUp, R.id.sign_up);
        assertEquals(signUp.getString(R.string.password_and_confirm_password_not_same), dialogMessage());
        type(signUp, R.id.confirmPassword, PASSWORD);
        tap(signUp, R.id.sign_up);
        assertEquals(signUp.getString(R.string.please_select_the_privacy_policy_field), dialogMessage());
    }

    @Test
    public void logInRemembersTheUser() {
        String email = newAccount(PASSWORD);
        // The first attempt uses a wrong password with remember ticked. The box stays ticked on
        // the same screen for the second, correct attempt.
        LoginActivity login = logIn(email, "wrong1!", true);
        assertEquals("The e-mail or the password is wrong", dialogMessage());
        tapDialogOk();
        type(login, R.id.password, PASSWORD);
        tap(login, R.id.log_in);
        assertEquals(DeviceListActivity.class.getName(), started(login).getComponent().getClassName());

        // A fresh LoginActivity must come prefilled with the address and password of the
        // successful remembered log-in.
        LoginActivity again = open(LoginActivity.class);
        assertEquals(email, ((EditText) again.findViewById(R.id.email)).getText().toString());
        assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheServiceMessage() {
        String email = newAccount(PASSWORD);
        logIn(email, "wrong1!", false);
        assertEquals("The e-mail or the password is wrong", dialogMessage());
    }

    @Test
    public void forgottenPasswordIsSetAgainWithTheCode() {
        String email = newAccount(PASSWORD);
        ForgotPassword forgot = open(ForgotPassword.class);
        type(forgot, R.id.email, email);
        tap(forgot, R.id.forgotPassword);
        assertEquals("A code is on its way to your e-mail", dialogMessage());
        tapDialogOk();
        // Reads the code the cloud issued for this address, as the user would read it from the
        // e-mail.
        String code = cloud.oneTimeCode(email);

        // Logging in with the one-time code as the password leads to ResetOTPPassword instead of
        // the camera list.
        Intent reset = started(logIn(email, code, false));
        assertEquals(ResetOTPPassword.class.getName(), reset.getComponent().getClassName());
        // The started intent is passed on, so the reset screen gets whatever extras log-in gave
        // it.
        ResetOTPPassword otp = open(ResetOTPPassword.class, reset);
        // old_pass takes the one-time code. The new password meets the digit and special-character
        // rule.
        type(otp, R.id.old_pass, code);
        type(otp, R.id.password, "better2@");
        tap(otp, R.id.resetPassword);
        assertEquals("Your new password is set, please log in", dialogMessage());
        tapDialogOk();
        assertEquals(LoginActivity.class.getName(), started(otp).getComponent().getClassName());

        assertEquals(DeviceListActivity.class.getName(), started(logIn(email, "better2@", false)).getComponent().getClassName());
    }

    @Test
    public void passwordChangesWhileSignedIn() {
        String email = newAccount(PASSWORD);
        // The log-in result is not checked here; it only has to sign the user in before the change
        // screen opens.
        started(logIn(email, PASSWORD, false));
        ResetPassword change = open(ResetPassword.class, new Intent().putExtra("deviceId", "1"));
        type(change, R.id.password, "changed3#");
        tap(change, R.id.resetPassword);
        assertEquals("Your password is changed, please log in again", dialogMessage());
        tapDialogOk();
        assertEquals(LoginActivity.class.getName(), started(change).getComponent().getClassName());

        // The old password must now be refused, which shows the change reached the cloud.
        logIn(email, PASSWORD, false);
        assertEquals("The e-mail or the password is wrong", dialogMessage());
    }
}
