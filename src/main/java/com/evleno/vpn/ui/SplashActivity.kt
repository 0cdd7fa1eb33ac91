/*
 * Posts the stored credentials to the login endpoint through Volley as soon as the launcher
 * starts, then moves on to MainActivity whether the request succeeds or fails. On success,
 * saveDetails parses the body. A body whose "error" is true is dropped. Otherwise the full body is
 * written as the stored JSON, the two free-time values are filled only if they are empty, and the
 * UDP OpenVPN config is written into the connection_data prefs only if no "file" entry exists yet.
 * Both listeners run on the main thread, and on success saveDetails always finishes before
 * openMain.
 */
package com.evleno.vpn.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.evleno.vpn.EncryptData
import com.evleno.vpn.util.Utils

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * Launcher. Fetches the server lists once, stores them, then opens MainActivity. Any failure opens
 * MainActivity with what is already stored.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val queue = Volley.newRequestQueue(this)
        // getParams is overridden so that Volley sends the email and password as form fields in
        // the POST body.
        val postRequest: StringRequest = object : StringRequest(
            Method.POST, Utils.LoginUrl,
            Response.Listener { res ->
                saveDetails(res)
                // openMain comes after saveDetails, so MainActivity starts with the new data
                // already written.
                openMain()
            },
            Response.ErrorListener {
                // A network or server error still opens the main screen, which then works from
                // whatever an earlier launch stored.
                openMain()
            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["email"] = Utils.email
                params["password"] = Utils.password
                return params
            }
        }
        // No retry policy is set, so Volley's default policy decides how long the splash waits
        // before one of the listeners fires.
        queue.add(postRequest)
    }

    /**
     * Stores the response only when "error" is false. The free-time keys and the OpenVPN config
     * are seeded only when none is stored yet.
     */
    private fun saveDetails(res: String) {
        try {
            val jRoot = JSONObject(res)
            // getBoolean throws JSONException when "error" is absent or not a boolean; the catch
            // below swallows it, so nothing is stored.
            if (jRoot.getBoolean("error")) {
                return
            }
            // This is written before the other keys are read, so if a later key is absent the full
            // response is still stored and only the remaining steps are skipped.
            Utils.writejson(this, res)
            // readStringbyKey returns "" for an absent key, so only a value that was never saved
            // is seeded, and a saved free time survives later launches.
            if (Utils.readStringbyKey(this, Utils.ad_one_time) == "") {
                Utils.saveStringbyKey(this, jRoot.getString("ad_one_time"), Utils.ad_one_time)
            }
            if (Utils.readStringbyKey(this, Utils.ad_reward_time) == "") {
                Utils.saveStringbyKey(this, jRoot.getString("ad_reward_time"), Utils.ad_reward_time)
            }
            val sharedPref = getSharedPreferences("connection_data", Context.MODE_PRIVATE)
            // The check covers the whole loop, so once any config has been saved, later responses
            // never replace it.
            if (!sharedPref.contains("file")) {
                val jFiles = jRoot.getJSONArray("ovpn")
                for (i in 0 until jFiles.length()) {
                    val fileObject = jFiles.getJSONObject(i)
                    val type = fileObject.getString("type")
                    // Only UDP entries are kept. Each match overwrites the previous one, so with
                    // several UDP entries the last one wins. With none, no "file" key is written
                    // and the next launch tries again.
                    if (type.equals("UDP", ignoreCase = true)) {
                        val editor = sharedPref.edit()
                        editor.putString("file_id", type)
                        // The "File" text is stored as EncryptData().encrypt returns it, not as
                        // the raw value, so readers of "file" get that form.
                        editor.putString("file", EncryptData().encrypt(fileObject.getString("File")))
                        editor.apply()
                    }
                }
            }
        } catch (e: JSONException) {
            // A malformed body or an absent key is only logged; control returns normally and
            // openMain still runs after this.
            e.printStackTrace()
        }
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish takes the splash off the back stack, so backing out of MainActivity does not
        // return here.
        finish()
    }
}
