/*
 * Form check: a non-null email matching Android's email address pattern is valid.
 */
package co.common.util.validation;

import android.util.Patterns;

/**
 * Input checks for form fields.
 */
public class TextValidator {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
