/*
 * Exercises BusinessLogic's local account store and health-record tables inside the Robolectric
 * Application that AppTest sets up. The account test checks that adding an existing name updates
 * rather than duplicates, and which stored state leaves getCurrentEmail with a name. The records
 * test checks that reads filter by user and by date range.
 */
package com.oblerio.yixin.core;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import com.oblerio.yixin.AppTest;
import com.oblerio.yixin.core.persistence.Sugar;
import com.oblerio.yixin.core.persistence.Temperature;
import com.oblerio.yixin.core.persistence.Weight;

public class BusinessLogicLocalTest extends AppTest {

	@Test
	public void accountStoreUpdatesByNameAndNamesOnlyASingleAccount() throws Exception {
		// A fresh Application holds no stored account, so there is no current name.
		assertEquals("", BusinessLogic.getCurrentEmail());
		BusinessLogic.addAccount("13800000001", "old", "phone", true);
		BusinessLogic.addAccount("13800000001", "new", "phone", true);
		assertEquals(1, BusinessLogic.getAccountNum());
		assertEquals("13800000001", BusinessLogic.getCurrentEmail());

		BusinessLogic.updateCurrentAccount("newer");
		BusinessLogic.addAccount("13800000002", "pw", "phone", false);
		assertEquals(2, BusinessLogic.getAccountNum());
		// With two stored accounts, getCurrentEmail gives the empty string.
		assertEquals("", BusinessLogic.getCurrentEmail());

		// a single account without auto-login is not the current one either
		BusinessLogic.cleanAccountDatabase();
		BusinessLogic.addAccount("13800000002", "pw", "phone", false);
		assertEquals("", BusinessLogic.getCurrentEmail());
	}

	@Test
	public void healthRecordsAreReadBackByDateRangeAndUser() throws Exception {
		BusinessLogic.saveSugarLocal("u1", "20141001", "1", "5.6", "", 1);
		BusinessLogic.saveSugarLocal("u1", "20141015", "1", "6.1", "", 1);
		BusinessLogic.saveSugarLocal("u2", "20141010", "1", "7.0", "", 1);
		// The range 20141001 to 20141010 keeps u1's 1 October entry and drops both u1's 15 October
		// entry and u2's entry.
		List<Sugar> sugars = BusinessLogic.getSugarLocal("u1", "20141001", "20141010");
		assertEquals(1, sugars.size());
		assertEquals("5.6", sugars.get(0).getValue());

		BusinessLogic.saveWeightLocal("u1", "20141001", "60", 1);
		BusinessLogic.saveWeightLocal("u2", "20141002", "70", 1);
		BusinessLogic.saveWeightLocal("u1", "20141101", "61", 1);
		List<Weight> weights = BusinessLogic.getWeightLocal("u1", "20141001", "20141031");
		assertEquals(1, weights.size());
		assertEquals("60", weights.get(0).getValue());

		BusinessLogic.saveTemperatureLocal(null, "r1", new java.util.Date(), "2014-10-02", "08:00", "36.5", "", 1);
		BusinessLogic.saveTemperatureLocal("u3", "r2", new java.util.Date(), "2014-10-03", "08:00", "38.0", "", 1);
		// A null user matches only the record saved with a null user, not the one saved for u3.
		List<Temperature> temps = BusinessLogic.getTemperatureLocal(null, "2014-10-01", "2014-10-31");
		assertEquals(1, temps.size());
		assertEquals("36.5", temps.get(0).getTemperature());
	}
}
