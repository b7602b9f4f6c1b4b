/*
 * Callback through which a LoginResponse is handed to its listener.
 */
package me.braderio.app.interfaces;

import me.braderio.app.objects.LoginResponse;

public interface onLoginRequest {

    void onResult(LoginResponse result);
}
