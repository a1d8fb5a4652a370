/*
 * Shows the settings screen by inflating the preference hierarchy from the setting XML resource,
 * rooted at rootKey.
 */
package notes;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.zenmero.R;

public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.setting, rootKey);
    }

}
