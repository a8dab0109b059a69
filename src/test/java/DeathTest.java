import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.io.Connection;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * One game: the player dies among map 0's enemies and stands again at the chapter's start; then the
 * merchant on the road (map 1) offers money for an SMS, which MicroEmulator cannot send (unpaid),
 * and once more with an SMS connection that only this test registers (paid).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathTest {
    @BeforeClass
    public static void newGame() {
        GameDriver.newGame();
    }

    private static void waitFree(long ms) {
        GameDriver.waitFor("free play on the map (screen " + GameCanvas.currentScreen + ", state " + GameCanvas.gameState + ")",
                () -> GameCanvas.currentScreen == 6 && GameCanvas.gameState == 5, ms);
    }

    private static Stage var(String name) {
        for (int i = 0; i < GameCanvas.stages.length; i++) {
            if (GameCanvas.stages[i] != null && GameCanvas.stages[i].name.equals(name)) return GameCanvas.stages[i];
        }
        throw new AssertionError("no variable " + name);
    }

    private static List<String> stores() {
        String[] s = RecordStore.listRecordStores();
        return s == null ? new ArrayList<String>() : Arrays.asList(s);
    }

    /** Walks to the tile, column first, trying again while an enemy stands in the way. */
    private static void walkTo(int x, int y) {
        long end = System.currentTimeMillis() + 15000;
        while ((GameDriver.tileX() != x || GameDriver.tileY() != y) && GameCanvas.stages[2].value == 0) {
            if (System.currentTimeMillis() > end) throw new AssertionError("stuck at " + GameDriver.tileX() + "," + GameDriver.tileY());
            int dx = x - GameDriver.tileX(), dy = y - GameDriver.tileY();
            if (dx != 0) GameDriver.hold(dx > 0 ? GameDriver.RIGHT : GameDriver.LEFT, () -> GameDriver.tileX() == x, 1000);
            if (dy != 0) GameDriver.hold(dy > 0 ? GameDriver.DOWN : GameDriver.UP, () -> GameDriver.tileY() == y, 1000);
        }
    }

    /** From map 0's start tile to the road (map 1) through the trigger at (18,10). */
    private static void walkToTheRoad() {
        walkTo(12, 8);
        walkTo(17, 10);
        GameDriver.hold(GameDriver.RIGHT, () -> GameCanvas.stages[2].value == 1, 5000);
    }

    /**
     * Back to town by the road's exit script /1/e0.s, run as its trigger at (1,6) runs it: the
     * trigger cell lies beyond the reach of the player's centre (the wall stops her at column 2).
     */
    private static void backToTown() {
        try {
            java.lang.reflect.Method m = GameCanvas.class.getDeclaredMethod("startScript", ResourcePack.class, String.class);
            m.setAccessible(true);
            m.invoke(GameDriver.start(), GameCanvas.currentPack, "/e0.s");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        GameDriver.waitFor("map 0", () -> GameCanvas.stages[2].value == 0, 5000);
        waitFree(8000);
    }

    /** Walks onto the road and pages through the merchant's words up to his offer (screen 118). */
    private static void meetTheMerchant() {
        walkToTheRoad();
        GameDriver.waitScreen(8, 8000);
        assertTrue(GameDriver.start().dialogLines[0], GameDriver.start().dialogLines[0].startsWith("行商："));
        for (int i = 0; i < 10 && GameCanvas.currentScreen == 8; i++) GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(118, 2000);
        assertTrue("the offer shows the merchant's words", GameDriver.start().dialogLines[0].startsWith("行商："));
    }

    @Test
    public void step1KilledByAnEnemyThePlayerStandsAgainAtTheChaptersStartWithThePenalty() {
        GameCanvas.player.level = 2;
        GameCanvas.player.exp = 500;
        GameCanvas.player.gold = 1000;
        GameCanvas.player.hp = 3;
        // towards the enemy standing at (12,6), which comes and strikes
        GameDriver.hold(GameDriver.RIGHT, () -> GameCanvas.currentScreen == 13, 20000);
        assertEquals("the death letterbox", 13, GameCanvas.currentScreen);
        GameDriver.waitScreen(42, 12000);
        assertEquals("points refilled before the fade", GameCanvas.player.maxHp, GameCanvas.player.hp);
        waitFree(2000);
        assertEquals(0, GameCanvas.stages[2].value);
        assertEquals(5, GameCanvas.player.posX / 16);
        assertEquals(5, GameCanvas.player.posY / 16);
        assertEquals("full points", GameCanvas.player.maxHp, GameCanvas.player.hp);
        // 3% of the exp between levels 1 (100) and 2 (460), and 100 gold per level
        assertEquals(490, GameCanvas.player.exp);
        assertEquals(800, GameCanvas.player.gold);
        assertEquals("损失10经验，200金钱", GameCanvas.bannerText);
        assertEquals("the penalty is taken once", 0, GameCanvas.cooldown);
    }

    @Test
    public void step2TheMerchantsOfferAnswersUnpaidAndTheBackKeyReturnsToTheRoad() {
        int gold = GameCanvas.player.gold;
        byte[] bag = GameDriver.start().bagItems.clone();
        List<String> before = stores();
        meetTheMerchant();
        GameDriver.press(GameDriver.FIRE);
        assertEquals("unpaid: the offer stays", 118, GameCanvas.currentScreen);
        assertEquals(gold, GameCanvas.player.gold);
        assertArrayEquals(bag, GameDriver.start().bagItems);
        assertEquals("nothing saved or stored", before, stores());
        GameDriver.press(GameDriver.RSOFT);
        waitFree(2000);
        assertEquals(1, GameCanvas.stages[2].value);
        assertEquals(gold, GameCanvas.player.gold);
    }

    @Test
    public void step3WithAnSmsConnectionOfTheTestsOwnTheOfferPays() {
        // back to town and out again; the merchant has spoken (v9), so the test lets him speak once more
        backToTown();
        var("v9").value = 0;
        List<String> sent = new ArrayList<String>();
        SmsStandIn sms = new SmsStandIn(sent);
        ImplFactory.registerGCF("sms", sms);
        try {
            int gold = GameCanvas.player.gold;
            meetTheMerchant();
            assertFalse(stores().contains("rms1"));
            GameDriver.press(GameDriver.FIRE);
            GameDriver.waitScreen(119, 2000);
            assertEquals(Arrays.asList("sms://|BILLING_CODE_PLACEHOLDER"), sent);
            assertEquals(gold + 20000, GameCanvas.player.gold);
            int stones = 0;
            for (byte b : GameDriver.start().bagItems) if (b == 26) stones++;
            assertEquals("one 上古之石", 1, stones);
            // the game is saved; the stores of the other offers stay untouched
            assertTrue(stores().contains("rms1"));
            assertFalse(stores().contains("cy3"));
            assertFalse(stores().contains("cy3exp"));
            GameDriver.press(GameDriver.FIRE);
            waitFree(2000);
        } finally {
            ImplFactory.unregistedGCF("sms", sms);
        }
    }

    @Test
    public void step4APaidExpMultiplierCountsAtOnceAndIsStored() throws Exception {
        // the offer 116 of a script of the test's own (command H), as a zone or trigger would run it
        java.io.File root = new java.io.File(DeathTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        java.io.File f = new java.io.File(root, "d/o.s");
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), "H116\r\n".getBytes("UTF-8"));
        java.lang.reflect.Method m = GameCanvas.class.getDeclaredMethod("startScript", ResourcePack.class, String.class);
        m.setAccessible(true);
        SmsStandIn sms = new SmsStandIn(new ArrayList<String>());
        ImplFactory.registerGCF("sms", sms);
        try {
            m.invoke(GameDriver.start(), new ResourcePack("/d"), "/o.s");
            GameDriver.waitScreen(116, 2000);
            GameDriver.press(GameDriver.FIRE);
            GameDriver.waitScreen(117, 2000);
        } finally {
            ImplFactory.unregistedGCF("sms", sms);
        }
        assertEquals("the exp gain's multiplier", (byte) 1, GameDriver.field("expMultiplier"));
        RecordStore store = RecordStore.openRecordStore("cy3exp", false);
        assertEquals(1, store.getRecord(1)[0]);
        store.closeRecordStore();
        GameDriver.press(GameDriver.FIRE);
        waitFree(2000);
    }

    /** A test-only sms:// connection: every message counts as sent. */
    private static class SmsStandIn extends ConnectorAdapter {
        private final List<String> sent;

        SmsStandIn(List<String> sent) {
            this.sent = sent;
        }

        public Connection open(String name, int mode, boolean timeouts) {
            return new MessageConnection() {
                public Message newMessage(String type) {
                    return newMessage(type, null);
                }

                public Message newMessage(String type, String address) {
                    return new TextMessage() {
                        String to = address, text;

                        public String getAddress() { return to; }
                        public void setAddress(String a) { to = a; }
                        public java.util.Date getTimestamp() { return null; }
                        public String getPayloadText() { return text; }
                        public void setPayloadText(String t) { text = t; }
                    };
                }

                public void send(Message m) {
                    sent.add(m.getAddress() + "|" + ((TextMessage) m).getPayloadText());
                }

                public Message receive() { return null; }
                public void setMessageListener(MessageListener l) { }
                public int numberOfSegments(Message m) { return 1; }
                public void close() { }
            };
        }
    }
}
