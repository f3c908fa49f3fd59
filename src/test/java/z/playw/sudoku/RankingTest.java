/*
 * Tests the online ranking against a server process started once for the class on a loopback port.
 * Each test starts a fresh phone whose JAD carries Server-URL and its own User-Id. The server
 * keeps every player across tests, so ids must not repeat, and players from earlier tests can
 * appear in the rankings. The helpers steer the menus by key, plant a solved level directly in the
 * MIDlet, or post another player straight to the server.
 */
package z.playw.sudoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static z.playw.sudoku.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.sudoku.ui.SudokuCanvas;

public class RankingTest {

	/**
	 * Holds the whole JAD line "Server-URL: ...\n", not just the address; otherPlayer cuts off the
	 * 12-character prefix and the newline.
	 */
	static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		url = Phone.startServer();
	}

	@AfterClass
	public static void stopServer() {
		// Ends the process Phone.startServer launched, and with it every player and stat it kept
		// in memory.
		server.destroy();
	}

	/** From the main menu: Ranking, and yes to connecting. */
	static void connect() throws Exception {
		// Two UPs from the first item select Ranking, which the first test asserts is
		// menuItems[2].
		press(UP, UP, FIRE);
		answer("ranking server?", FIRE);
	}

	/** From the main menu: Ranking, connect, enter a name by its keys and send it. */
	static void register(int... keys) throws Exception {
		connect();
		answer("no player name", FIRE);
		// State 12 is the name screen; typing only starts once editingText is set, or the keys
		// would go to the menu.
		await(() -> menu.state == 12 && menu.editingText);
		press(keys);
		// The first FIRE ends editing and keeps the typed text, and the second sends it, as the
		// multi-tap test shows by checking typedName in between.
		press(FIRE, FIRE);
	}

	/** A level solved before: points not yet sent. */
	static void solvedLevel(int points) {
		// Only index 3 is relied on, as the level's points; solvingOnline compares it with the
		// submitted score.
		midlet.levels[0] = new int[] {0, 1, 60, points};
		// Recomputes the totals, such as solvedCount and pointsAvailable, which the statistics
		// test checks, so they include the planted row.
		midlet.sumTotals();
	}

	/** Another player, registered and with points, straight on the server. */
	static void otherPlayer(String id, String name, int points) throws Exception {
		// One stats field as the server reads it: a 0 marker, field index 1, type 2 for an int,
		// and then the points as an int.
		ByteArrayOutputStream stats = new ByteArrayOutputStream();
		DataOutputStream fields = new DataOutputStream(stats);
		fields.writeByte(0);
		fields.writeByte(1);
		fields.writeByte(2);
		fields.writeInt(points);
		// Runs for type 2 and then type 0: the name is registered first, because the server
		// answers stats from an id with no name with code 7.
		for (int type = 2; type >= 0; type -= 2) {
			HttpURLConnection connection = (HttpURLConnection) new URL(url.substring(12).trim()).openConnection();
			connection.setDoOutput(true);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.writeByte(type);
			out.writeUTF(id);
			out.write(type == 2 ? name.getBytes() : stats.toByteArray());
			out.close();
			// A first reply byte of 0 means accepted; any other code fails the test.
			assertEquals(0, connection.getInputStream().read());
		}
	}

	/** The player's row of the ranking shown. */
	static int ownRow() {
		int row = 0;
		// The loop has no bound, so if the player's name is not among the rows, the array access
		// past the end throws.
		while (!menu.recordNames[row].equals(midlet.playerName)) {
			++row;
		}
		return row;
	}

	@Test
	public void firstUseAsksTheServerWhoThePlayerIs() throws Exception {
		fresh(url + "User-Id: first\n");
		assertEquals("Ranking", menu.menuItems[2]);
		// One tap each on '2', '3' and '4' gives the first letter of each key, A, D and G, so the
		// name is "ADG".
		register('2', '3', '4');
		await(() -> menu.state == 13 && midlet.playerName.equals("ADG"));
		// The second fresh wipes the phone, but the server still maps the id "first" to ADG, so
		// connecting finds the name again.
		fresh(url + "User-Id: first\n");
		connect();
		answer("registered as ADG", FIRE);
		await(() -> menu.state == 13 && midlet.playerName.equals("ADG"));
	}

	@Test
	public void nameScreenTypesByMultiTapAndKeepsTheName() throws Exception {
		fresh(url + "User-Id: tapper\n");
		// Three taps on '2' give C, '3' gives D, and CLEAR deletes the D, leaving "C", which is
		// too short.
		register('2', '2', '2', '3', CLEAR);
		answer("at least 3 letters", FIRE);
		assertEquals("C", menu.typedName);
		press(UP, FIRE);
		await(() -> menu.editingText);
		press('2');
		// The pause outlasts the multi-tap timeout, so A is kept and the next two taps make a new
		// letter, B, giving "CAB".
		Thread.sleep(1100);
		press('2', '2', FIRE);
		await(() -> "CAB".equals(menu.typedName));
		press(FIRE);
		await(() -> menu.state == 13 && midlet.playerName.equals("CAB"));
		press(RIGHT_SOFT);
		restart();
		assertEquals("CAB", midlet.playerName);
	}

	@Test
	public void takenNameOffersTheServersProposal() throws Exception {
		// The id "owner" holds TWJ, and '8', '9' and '5' type T, W and J, so the server proposes
		// TWJ1, the first free suffix.
		otherPlayer("owner", "TWJ", 10);
		fresh(url + "User-Id: second\n");
		register('8', '9', '5');
		answer("taken. Register as TWJ1", FIRE);
		await(() -> menu.state == 13 && midlet.playerName.equals("TWJ1"));
	}

	@Test
	public void invalidNameShowsItsMessageThenTheMainMenu() throws Exception {
		fresh(url + "User-Id: lower\n");
		// textInput is static and shared by later tests, so case 0 is set back after the name is
		// rejected.
		SudokuCanvas.textInput.setCase(1);
		register('2', '3', '4');
		answer("may only hold", FIRE);
		SudokuCanvas.textInput.setCase(0);
		await(() -> menu.state == 0 && midlet.playerName.equals(""));
	}

	@Test
	public void viewRankingShowsTheTopRowsAndThePlayersOwn() throws Exception {
		// Players TOP1 to TOP5 get 1000 to 5000 points, so TOP5 leads the ranking.
		for (int i = 1; i <= 5; ++i) {
			otherPlayer("top" + i, "TOP" + i, 1000 * i);
		}
		fresh(url + "User-Id: viewer\n");
		register('9', '8', '7');
		await(() -> menu.state == 13);
		press(FIRE);
		await(() -> menu.state == 15);
		// The viewer has sent no stats yet, so the server finds no rank for it and returns 0.
		assertEquals(0, menu.playerRank);
		assertEquals("WTP", menu.recordNames[4]);
		assertEquals("TOP5", menu.recordNames[0]);
		press(RIGHT_SOFT, RIGHT_SOFT);
		await(() -> menu.state == 0);
		solvedLevel(150);
		press(UP, UP, FIRE);
		answer("new points", FIRE);
		// After sending 150 points the player ranks below the five with thousands, outside the top
		// rows, so its row is shown separately at index 4.
		await(() -> menu.state == 15 && menu.playerRank > 5);
		assertEquals(5, menu.recordsPerPage);
		assertEquals("WTP", menu.recordNames[4]);
		assertEquals(150, menu.recordScores[4]);
		assertTrue(menu.scrollable);
		press(DOWN, DOWN, UP);
		await(() -> menu.scrollY == 4);
		press(RIGHT_SOFT);
		await(() -> menu.state == 13);
	}

	@Test
	public void myStatisticsShowsGamesSolvedAndPoints() throws Exception {
		fresh(url + "User-Id: stats\n");
		register('7', '8', '9');
		await(() -> menu.state == 13);
		solvedLevel(200);
		midlet.gamesStarted = 3;
		press(DOWN, FIRE);
		await(() -> menu.state == 10);
		assertEquals(1, midlet.solvedCount);
		assertEquals(200, midlet.pointsAvailable);
		press(LEFT);
		// LEFT from the first level wraps round to index 19.
		await(() -> menu.levelIndex == 19);
		press(RIGHT_SOFT);
		await(() -> menu.state == 13);
	}

	@Test
	public void submitScoreIsOfferedOnlyWhileThereArePointsToSend() throws Exception {
		fresh(url + "User-Id: sender\n");
		solvedLevel(180);
		register('4', '5', '6');
		// RIGHT_SOFT declines sending, so the points stay pending and Submit score is offered as a
		// third item.
		answer("new points", RIGHT_SOFT);
		await(() -> menu.state == 13);
		assertArrayEquals(new String[] {"View ranking", "My statistics", "Submit score"}, menu.menuItems);
		press(UP, FIRE);
		await(() -> menu.state == 15);
		assertEquals(180, menu.recordScores[ownRow()]);
		assertEquals(180, midlet.pointsSubmitted);
		press(RIGHT_SOFT);
		// Once the points are submitted, none are left to send and the menu drops back to two
		// items.
		await(() -> menu.state == 13 && menu.menuItems.length == 2);
	}

	@Test
	public void solvingOnlineSubmitsTheScoreAndShowsTheRanking() throws Exception {
		fresh(url + "User-Id: solver\n");
		register('5', '6', '7');
		await(() -> menu.state == 13);
		press(RIGHT_SOFT, FIRE, FIRE);
		BoardTest.typeSolution(BoardTest.board());
		answer("Level solved!", FIRE);
		await(() -> menu.running && menu.state == 15);
		// The server's score for the player must equal the points the level just solved earned.
		assertEquals(midlet.levels[0][3], menu.recordScores[ownRow()]);
		assertEquals(midlet.levels[0][3], midlet.pointsSubmitted);
	}

	@Test
	public void anUnreachableServerOffersARetry() throws Exception {
		// Port 1 on loopback refuses the connection, so every attempt fails.
		fresh("Server-URL: http://127.0.0.1:1/ranking\n");
		connect();
		// FIRE retries and meets the same error, and RIGHT_SOFT then gives up and returns to the
		// main menu with no name.
		answer("Connection error. Retry?", FIRE);
		answer("Connection error. Retry?", RIGHT_SOFT);
		await(() -> menu.state == 0 && midlet.playerName.equals(""));
	}

	@Test
	public void statsFromAnIdWithNoNameAskForANewOne() throws Exception {
		fresh(url + "User-Id: forgotten\n");
		// The name is set only on the phone; the server has no name for this id, so it answers the
		// stats with code 7 and the game clears the name and asks for a new one.
		midlet.playerName = "GONE";
		solvedLevel(120);
		press(UP, UP, FIRE);
		answer("new points", FIRE);
		answer("no player name", FIRE);
		await(() -> menu.state == 12 && menu.editingText && midlet.playerName.equals(""));
	}

	@Test
	public void requestTraceShowsEachRequestAndReplyOnTheLogScreen() throws Exception {
		fresh(url + "User-Id: tracer\n");
		// The first eight keys turn the trace on and the next eight turn the log screen on; '0'
		// later opens the log screen.
		press('1', '2', '3', '6', '9', '8', '7', '4', '1', '4', '7', '8', '9', '6', '3', '2');
		await(() -> midlet.logScreenOn && midlet.traceOn);
		connect();
		answer("no player name", RIGHT_SOFT);
		press('0');
		await(() -> menu.state == 16);
		// The name lookup for an unregistered id is request type 3, and the server answers it with
		// a single 0.
		assertTrue(SudokuCanvas.requestLog.toString().endsWith("> 3 tracer 0\n"));
		assertTrue(SudokuCanvas.replyLog.toString().endsWith("< 0\n"));
	}
}
