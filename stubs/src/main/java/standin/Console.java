// Stand-in for the Paper server's console (stubs/), not the real Paper: run in a folder holding
// plugins/*.jar, it loads them, then reads lines from standard input until "stop" or the end of
// input. A line is a server command (pc info) or one of the verbs below, each the host's part.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class Console {
    static final String VERBS = "join NAME | quit NAME | op NAME | gamemode NAME MODE | give NAME MATERIAL [N]"
            + " | as NAME LINE | tab NAME|console LINE | hit ATTACKER VICTIM [arrow] | kill VICTIM [KILLER]"
            + " | move NAME X Y Z [WORLD] | tp NAME X Y Z [WORLD] | pearl NAME | glide NAME | fly NAME"
            + " | click NAME left|right X Y Z | look NAME | wait SECONDS | stop | any server command";

    private Console() {}

    /** Ticks run 20 a second on this thread, between the lines it handles; wait holds the lines back. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.print("Stand-in Paper server for MC " + server.getMinecraftVersion() + "; verbs: " + VERBS);
        server.loadPlugins();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.currentTimeMillis(), resume = 0;
        while (true) {
            long now = System.currentTimeMillis();
            String line = now >= resume ? lines.poll() : null;
            if (line != null) {
                if (line.trim().equalsIgnoreCase("stop")) break;
                try {
                    resume = now + handle(server, line.stripLeading());
                } catch (RuntimeException e) {
                    server.print("! " + e.getMessage() + " (" + VERBS + ")");
                }
            } else if (now >= nextTick) {
                server.tick();
                nextTick += 50;
            } else {
                Thread.sleep(Math.min(5, nextTick - now));
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Handles one line; returns how many milliseconds the next line must wait. */
    static long handle(Server server, String line) {
        String[] a = line.trim().split("\\s+");
        switch (a[0].toLowerCase()) {
            case "" -> { }
            case "join" -> server.join(a[1]);
            case "quit" -> server.quit(player(server, a[1]));
            case "op" -> { server.op(a[1]); server.print(a[1] + " is now an operator"); }
            case "gamemode" -> player(server, a[1]).setGameMode(GameMode.valueOf(a[2].toUpperCase()));
            case "give" -> player(server, a[1]).getInventory().equipOrAdd(
                    new ItemStack(Material.valueOf(a[2].toUpperCase()), a.length > 3 ? Integer.parseInt(a[3]) : 1));
            case "as" -> server.chat(player(server, a[1]), rest(line, 2));
            case "tab" -> {
                CommandSender sender = a[1].equalsIgnoreCase("console") ? server.getConsoleSender() : player(server, a[1]);
                server.print("[tab] " + server.tabComplete(sender, rest(line, 2)));
            }
            case "hit" -> server.hit(player(server, a[1]), player(server, a[2]), a.length > 3 && a[3].equalsIgnoreCase("arrow"));
            case "kill" -> server.kill(player(server, a[1]), a.length > 2 ? player(server, a[2]) : null);
            case "move" -> server.move(player(server, a[1]), location(server, a));
            case "tp" -> server.teleport(player(server, a[1]), location(server, a));
            case "pearl" -> server.pearl(player(server, a[1]));
            case "glide" -> server.glide(player(server, a[1]));
            case "fly" -> server.fly(player(server, a[1]));
            case "click" -> server.click(player(server, a[1]), a[2].equalsIgnoreCase("left"),
                    Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5]));
            case "look" -> server.print(player(server, a[1]).describe());
            case "wait" -> { return (long) (Double.parseDouble(a[1]) * 1000); }
            default -> server.dispatchCommand(server.getConsoleSender(), line);
        }
        return 0;
    }

    private static Player player(Server server, String name) {
        Player p = server.getOnlinePlayers().stream().filter(o -> o.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private static Location location(Server server, String[] a) {
        return new Location(a.length > 5 ? server.world(a[5]) : player(server, a[1]).getWorld(),
                Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
    }

    /** The line after its first words, a trailing space kept. */
    private static String rest(String line, int words) {
        return line.replaceFirst("^(\\S+\\s+){" + words + "}", "");
    }
}
