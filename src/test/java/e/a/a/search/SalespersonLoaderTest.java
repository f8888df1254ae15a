package e.a.a.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The telemarketer list from the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class SalespersonLoaderTest {

    @Test
    public void loadsTheSalespersonNumbers() {
        SalespersonLoader loader = new SalespersonLoader();
        loader.load();
        assertTrue(loader.isLoaded());
        assertEquals(5, loader.getSalespersons().size());
        assertEquals("23980101", loader.getSalespersons().get(0).getNumberForDialing(false));
    }
}
