/*
 * Stand-in for the game's score server, which cannot be had: listens on loopback and answers
 * GET /addscore.php?data=HEX&g=ID as HighScoreTable.submitOnline sends it. It undoes the XOR chain
 * (key 123, each byte XORed with the previous encoded byte), checks the two check bytes, and prints
 * the game id, the check value and the 5-letter name: 200 when the checks hold, 400 when they fail.
 * Run: java stubs/ScoreServer.java PORT
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ScoreServer
{
    public static void main(String[] args) throws Exception
    {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 5, InetAddress.getLoopbackAddress());
        System.out.println("score server on 127.0.0.1:" + args[0]);
        while (true)
        {
            Socket client = server.accept();
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            String request = in.readLine();
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
            {
            }
            String status = answer(request == null ? "" : request);
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.0 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: " + (status.length() + 1)
                    + "\r\n\r\n" + status + "\n").getBytes("ISO-8859-1"));
            out.flush();
            client.close();
        }
    }

    static String answer(String request)
    {
        // GET /addscore.php?data=HEX&g=ID HTTP/1.x
        String[] parts = request.split(" ");
        if (parts.length < 2 || !parts[1].startsWith("/addscore.php?data="))
        {
            return "404 Not Found";
        }
        String[] query = parts[1].substring("/addscore.php?data=".length()).split("&g=");
        if (query.length != 2 || query[0].length() != 24)
        {
            return "400 Bad Request";
        }
        byte[] plain = new byte[12];
        int key = 123;
        for (int i = 0; i < 12; i++)
        {
            int encoded = Integer.parseInt(query[0].substring(2 * i, 2 * i + 2), 16);
            plain[i] = (byte) (encoded ^ key);
            key = encoded;
        }
        if (plain[5] != (plain[0] ^ plain[1] ^ plain[2] ^ plain[3] ^ plain[4])
                || plain[11] != (plain[6] ^ plain[7] ^ plain[8] ^ plain[9] ^ plain[10]))
        {
            System.out.println("addscore: checks failed");
            return "400 Bad Request";
        }
        int check = (plain[0] & 255) << 24 | (plain[1] & 255) << 16 | (plain[2] & 255) << 8 | (plain[3] & 255);
        System.out.println("addscore: game " + query[1] + ", check " + check + ", name " + new String(plain, 6, 5));
        return "200 OK";
    }
}
