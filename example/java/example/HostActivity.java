package example;

import android.app.Activity;
import android.os.Bundle;

import com.dm.llbx.DmLbx;

/**
 * A host app's part: it starts the SDK and opens the find center.
 */
public class HostActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DmLbx.init(this);
		DmLbx.showFindCenter(this);
	}
}
