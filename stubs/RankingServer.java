/*
 * Stand-in for the game's ranking server, which can't be had: a plain HTTP server on a loopback
 * port that keeps players and their last stats in memory and answers ServerRequest's requests.
 * Run it with: java stubs/RankingServer.java PORT
 */
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each request body is decoded as a type byte and a player id, then answered while holding the
 * lock on names, and the reply goes back with status 200. Type 3 looks up the player's name, type
 * 2 claims a name, type 0 stores the player's stats and then ranks them, and type 1 ranks by a
 * query the client sends. The ranking adds the caller's own row when they fall below the top rows.
 */
public class RankingServer {

	static final Map<String, String> names = new HashMap<>();

	/** id -> {date, points, bonus, time} */
	static final Map<String, Object[]> stats = new HashMap<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			synchronized (names) {
				answer(in.readByte(), in.readUTF(), in, new DataOutputStream(reply));
			}
			exchange.sendResponseHeaders(200, reply.size());
			exchange.getResponseBody().write(reply.toByteArray());
			exchange.close();
		});
		server.start();
	}

	static void answer(int type, String id, DataInputStream in, DataOutputStream out) throws IOException {
		String name = names.get(id);
		if (type == 3) {
			if (name == null) {
				out.writeByte(0);
			} else {
				out.writeByte(4);
				out.writeUTF(name);
			}
		} else if (type == 2) {
			String wanted = new String(in.readAllBytes(), "UTF-8");
			if (!wanted.matches("[A-Z0-9]{3,}")) {
				out.writeByte(5);
			} else if (names.containsValue(wanted) && !wanted.equals(name)) {
				int n = 1;
				while (names.containsValue(wanted + n)) {
					++n;
				}
				out.writeByte(3);
				out.writeUTF(wanted + n);
			} else {
				names.put(id, wanted);
				out.writeByte(0);
			}
		} else if (type == 0 && name == null) {
			out.writeByte(7);
		} else if (type == 0) {
			Object[] row = {new SimpleDateFormat("dd/MM").format(new Date()), 0, 0, 0L};
			while (in.available() > 0 && in.readByte() == 0) {
				int field = in.readByte();
				row[field] = (in.readByte() == 2) ? (Object) in.readInt() : (Object) in.readLong();
			}
			stats.put(id, row);
			out.writeByte(0);
			ranking(id, new byte[] {13, 4, 1, 1, 1, 2, 0, 3}, out);
		} else if (type == 1) {
			out.writeByte(0);
			ranking(id, in.readAllBytes(), out);
		} else {
			out.writeByte(6);
			out.writeByte(1);
		}
	}

	/** query: table, top rows, then pairs of (descending ? 1 : 0, field) */
	@SuppressWarnings("unchecked")
	static void ranking(String id, byte[] query, DataOutputStream out) throws IOException {
		Comparator<String> order = (a, b) -> 0;
		for (int i = 2; i + 1 < query.length; i += 2) {
			int field = query[i + 1];
			Comparator<String> by = Comparator.comparing(player -> (Comparable) stats.get(player)[field]);
			order = order.thenComparing(query[i] == 1 ? by.reversed() : by);
		}
		List<String> players = new ArrayList<>(stats.keySet());
		players.sort(order);
		int rank = players.indexOf(id) + 1;
		List<String> rows = new ArrayList<>(players.subList(0, Math.min(query[1], players.size())));
		if (rank > rows.size()) {
			rows.add(id);
		}
		out.writeInt(rank);
		out.writeByte(rows.size());
		for (String player : rows) {
			Object[] row = stats.get(player);
			out.writeUTF((String) row[0]);
			out.writeUTF(names.get(player));
			out.writeInt((Integer) row[1]);
			out.writeInt((Integer) row[2]);
			out.writeLong((Long) row[3]);
		}
	}
}
