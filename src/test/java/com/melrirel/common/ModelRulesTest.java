/*
 * Checks model and utility rules the app relies on: Java serialization of a Notice together with
 * its jump target, numeric comparison across Number classes, phone validation by length, and
 * IdAndTS equality by its first value.
 */
package com.melrirel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrirel.common.notice.JumpTo;
import com.melrirel.common.notice.Notice;
import com.melrirel.common.util.CompareUtils;
import com.melrirel.common.util.IdAndTS;
import com.melrirel.common.util.MyStringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ModelRulesTest {

	@Test
	public void aNoticeWithItsJumpTargetSurvivesJavaSerialization() throws Exception {
		Notice notice = new Notice();
		notice.setJumpTo(new JumpTo(JumpTo.PID, "42"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(notice);
		// Round-trips the notice through an in-memory byte array; a JumpTo that is not
		// serializable would make the write throw NotSerializableException.
		Notice back = (Notice) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("42", back.getJumpTo().jumpVal);
	}

	@Test
	public void comparingNumbersOfDifferentClassesGoesByValue() {
		// The Object casts select the Object overload of compare, so an Integer 1 and a Long 2
		// must compare by value and give a negative result.
		assertTrue(CompareUtils.compare((Object) Integer.valueOf(1), (Object) Long.valueOf(2)) < 0);
		assertTrue(CompareUtils.compare((Object) Long.valueOf(3), (Object) Integer.valueOf(2)) > 0);
	}

	@Test
	public void elevenDigitMobileNumbersStartingWith13AreLegal() {
		assertTrue(MyStringUtil.isLegalPhone("13812345678"));
		// Ten digits, one short of eleven, must be refused.
		assertFalse(MyStringUtil.isLegalPhone("1381234567"));
	}

	@Test
	public void idsWithTheSameValAreOneKey() {
		Set<IdAndTS> set = new HashSet<IdAndTS>();
		set.add(new IdAndTS(7L, 1L));
		set.add(new IdAndTS(7L, 2L));
		assertEquals(1, set.size());
	}
}
