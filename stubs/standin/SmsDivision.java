// Stand-in for the device's SMS division (SmsManager.divideMessage, which Robolectric cannot answer):
// a shadow registered by src/test/resources/robolectric.properties; sending stays ShadowSmsManager's.
package standin;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

@Implements(SmsManager.class)
public class SmsDivision extends ShadowSmsManager {

	/**
	 * Splits as the platform does for UCS-2 text: up to 70 characters is one part, longer text
	 * goes in parts of 67 characters.
	 */
	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		ArrayList<String> parts = new ArrayList<String>();
		// Always uses UCS-2 sizes; the platform splits GSM-alphabet text at 160/153.
		if(text.length() <= 70) {
			parts.add(text);
		} else {
			for(int start = 0; start < text.length(); start += 67) {
				parts.add(text.substring(start, Math.min(start + 67, text.length())));
			}
		}
		return parts;
	}
}
