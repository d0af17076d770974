package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	@Test
	public void encryptThenDecryptGivesTheTextBack() {
		String text = "player01 密码";
		String hex = CommonUtil.encrypt(text);

		assertNotEquals(text, hex);
		assertEquals(0, hex.length() % 16);
		assertEquals(true, hex.matches("[0-9A-F]+"));
		assertEquals(text, CommonUtil.decrypt(hex));
	}

	@Test
	public void decryptOfTextThatIsNotHexGivesItBack() {
		assertEquals("not hex!", CommonUtil.decrypt("not hex!"));
	}
}
