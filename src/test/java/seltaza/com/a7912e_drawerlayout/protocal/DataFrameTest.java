/*
 * Checks the frames built for operations: in each expected frame the last byte is the bitwise
 * complement of the middle one, e.g. 0x10 and 0xEF.
 */
package seltaza.com.a7912e_drawerlayout.protocal;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import seltaza.com.a7912e_drawerlayout.protocal.DataFrame.Operation;

public class DataFrameTest {
    @Test public void frameIsAddressCodeAndComplement() {
        assertArrayEquals(new byte[]{(byte) 0xF1, 0x10, (byte) 0xEF}, DataFrame.getDataFrame(Operation.POWER_ON));
        assertArrayEquals(new byte[]{(byte) 0xF1, (byte) 0x84, 0x7B}, DataFrame.getDataFrame(Operation.BACK_UP));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anOperationWithNoCodeIsNotSentAsTheLastOne() {
        // This call succeeds, so the expected exception must come from the next one.
        DataFrame.getDataFrame(Operation.POWER_ON);
        DataFrame.getDataFrame(Operation.SPEED_FOUR);
    }
}
