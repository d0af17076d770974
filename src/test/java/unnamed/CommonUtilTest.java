package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	@Test
	public void decryptOfTextThatIsNotHexGivesItBack() {
		assertEquals("not hex!", CommonUtil.decrypt("not hex!"));
	}
}
