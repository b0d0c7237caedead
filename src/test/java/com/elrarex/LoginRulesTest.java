/*
 * Checks LoginVerification's email, phone and password rules on fixed inputs, and
 * PasswordUtility's digests against ones computed here. hex() hashes the UTF-8 bytes with
 * MessageDigest and prints two lower-case hex digits per byte. PasswordUtility must therefore hash
 * UTF-8, print lower case and keep leading zeros. EncodePwd is the SHA-1 of the MD5 text, an
 * underscore and the timestamp.
 */
package com.elrarex;

import static com.elrarex.utils.LoginVerification.verificationEmail;
import static com.elrarex.utils.LoginVerification.verificationPassword;
import static com.elrarex.utils.LoginVerification.verificationPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrarex.utils.PasswordUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** The input rules of the login and register forms and the password hashes sent to the server. */
@RunWith(RobolectricTestRunner.class) // PasswordUtility logs through android.util.Log
public class LoginRulesTest {

	@Test
	public void emailNeedsANameAHostAndADottedDomain() {
		assertTrue(verificationEmail("user_1@mail.example.cn"));
		assertTrue(verificationEmail("a-b@x.com"));
		assertFalse(verificationEmail("user@host"));
		assertFalse(verificationEmail("@mail.com"));
		assertFalse(verificationEmail("user@.com"));
		assertFalse(verificationEmail("user@mail.com."));
		assertFalse(verificationEmail("us er@mail.com"));
		// A line break after a valid address is rejected, so the whole text must match, not only
		// its first line.
		assertFalse(verificationEmail("user@mail.com\nx"));
	}

	@Test
	public void phoneIsElevenDigitsFromAKnownPrefix() {
		// Surrounding spaces are accepted, while dashes, a country prefix, ten or twelve digits,
		// and the 12 and 17 prefixes are not.
		for (String p : new String[] { "13012345678", "14012345678", "15012345678", "18012345678", " 13812345678 " })
			assertTrue(p, verificationPhone(p));
		for (String p : new String[] { "12012345678", "17012345678", "1381234567", "138123456789", "138-1234-5678", "+8613812345678" })
			assertFalse(p, verificationPhone(p));
	}

	@Test
	public void passwordIsSixToTwelveCharacters() {
		assertFalse(verificationPassword("12345"));
		assertTrue(verificationPassword("123456"));
		// Six Chinese characters pass although they take 18 bytes in UTF-8, so the rule counts
		// characters, not bytes.
		assertTrue(verificationPassword("密码密码密码"));
		assertTrue(verificationPassword("123456789012"));
		assertFalse(verificationPassword("1234567890123"));
	}

	private static String hex(String algorithm, String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	@Test
	public void hashesAreLowerCaseHexOfTheUtf8Text() throws Exception {
		// A fixed digest pins the exact output text without relying on hex().
		assertEquals("e14fcd72fc01736928c70c08a0328de5", PasswordUtility.StringMD5("123456"));
		assertEquals(hex("MD5", "密码secret"), PasswordUtility.StringMD5("密码secret"));
		String md5 = PasswordUtility.StringMD5("secret1");
		// the login hash: sha1 of "<md5>_<timestamp>"
		assertEquals(hex("SHA-1", md5 + "_1700000000000"), PasswordUtility.EncodePwd(md5, "1700000000000"));
		// Empty inputs still hash "_", so the underscore is always put between the two parts.
		assertEquals(hex("SHA-1", "_"), PasswordUtility.EncodePwd("", ""));
	}
}
