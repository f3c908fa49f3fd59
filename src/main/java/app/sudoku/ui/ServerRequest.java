/*
 * Runs as a thread body that sends one POST to the Server-URL app property: a request type byte,
 * the User-Id property as a UTF string, empty when absent, then the bytes of body. run keeps the
 * first reply byte in resultCode, which stays -1 on failure, and leaves the stream and connection
 * open so the caller can read more, as with readString, before close. Log lines go to the
 * SudokuCanvas logs only while the midlet's traceOn is set.
 */
package app.sudoku.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import z.playw.sudoku.GameMIDlet;

/**
 * One HTTP POST to the ranking server at the app property Server-URL.
 */
public final class ServerRequest implements Runnable {

	public static boolean online = false;
	
	public int requestType = 0;
	
	public ByteArrayOutputStream body;
	
	public int resultCode = -1;
	
	public InputStream input;
	
	public HttpConnection connection;
	
	private GameMIDlet midlet;
	
	public ServerRequest(GameMIDlet newMidlet) {
		midlet = newMidlet;
	}
	
	public void run() {
		String id = midlet.getAppProperty("User-Id");
		
		try {
			// body must be set before run starts, as its size and bytes are read here.
			trace(SudokuCanvas.requestLog, "> " + requestType + " " + id + " " + body.size());
			connection = (HttpConnection) Connector.open(midlet.getAppProperty("Server-URL"));
			connection.setRequestMethod(HttpConnection.POST);
			
			DataOutputStream output = connection.openDataOutputStream();
			output.writeByte(requestType);
			output.writeUTF((id == null) ? "" : id);
			output.write(body.toByteArray());
			output.close();
			
			input = connection.openInputStream();
			resultCode = input.read();
			trace(SudokuCanvas.replyLog, "< " + resultCode);
		} catch (Exception e) {
			trace(SudokuCanvas.replyLog, "< " + e);
		}
	}
	
	/**
	 * Closes the reply and the connection, where they were opened.
	 */
	public void close() {
		try {
			if (input != null) {
				input.close();
			}
			if (connection != null) {
				connection.close();
			}
		} catch (IOException e) {
		}
	}
	
	private void trace(StringBuffer log, String line) {
		if (midlet.traceOn) {
			log.append(line).append('\n');
		}
	}
	
	/**
	 * A 2-byte length and UTF-8, as readUTF.
	 */
	public static String readString(InputStream stream) throws IOException {
		return new DataInputStream(stream).readUTF();
	}
}
