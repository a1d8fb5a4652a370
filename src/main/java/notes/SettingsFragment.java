package notes;

import android.os.Bundle;

import androidx.preference.d_2;

import com.zenmero.R;

/**
 * Preference screen built from the setting XML resource.
 */
public class SettingsFragment extends d_2 {
    @Override
    public void O1(Bundle savedInstanceState, String rootKey) {
        W1(R.xml.setting, rootKey);
    }

}
