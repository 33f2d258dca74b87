/*
 * Runs a soccer mini-game on Bukkit. A small invisible armor stand wearing a textured player head
 * is the ball: players push it by walking into it, kick it by hitting it, and cuboid goals score a
 * point for team 1 or 2. onEnable starts a task that runs every tick. In order, it drops duplicate
 * ball entities, reflects the ball off walls, draws speed particles, applies dribbling, sweeps the
 * ball's path through the goals, and respawns the ball when it has idled too long or fallen into
 * the void. The fields ball, prevPos and the time stamps are shared by that task, the event
 * handlers and the admin commands. The spawn point and the goals are persisted in the plugin
 * config, while the scores live only in memory.
 */
package de.alnovo.modules.ball;

import de.alnovo.AlnoVo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.util.Vector;

/**
 * Soccer-Ball als unsichtbarer ArmorStand mit Kopf, inklusive Toren,
 * Spielstand und Admin-Befehlen.
 */
public class SoccerModule implements de.alnovo.api.Module, Listener, CommandExecutor {

    /**
     * Skin set on the ball's head profile in getSoccerHead; if it does not parse as a URL, the
     * head keeps its default look.
     */
    private static final String TEXTURE_URL =
            "http://textures.minecraft.net/texture/451f8cfcfb85d77945dc6a3618414093e70436b46d2577b28c727f1329b7265e";

    /**
     * Primary marker checked by isBallEntity. BALL_NAME is both the entity's custom name and the
     * head profile's name, and the fallbacks match on either.
     */
    private static final String BALL_TAG  = "nexusball_entity";
    private static final String BALL_NAME = "NexusBall";

    // ── Spieler-Dribbeln ──────────────────────────────────────
    private static final double DRIBBLE_DETECTION_RADIUS = 0.70;
    /**
     * Together with DRIBBLE_DETECTION_RADIUS, these are the half-extents of the box around the
     * ball in which players push it: 0.70 blocks horizontally and 0.50 vertically in each
     * direction.
     */
    private static final double DRIBBLE_HEIGHT           = 0.50;
    /**
     * Push speed applied to the normalized player-to-ball direction after its Y has been set to
     * DRIBBLE_LIFT, so a player level with the ball pushing along +X gives (0.35, 0.042, 0).
     */
    private static final double DRIBBLE_FORCE            = 0.35;
    private static final double DRIBBLE_LIFT             = 0.12;

    // ── Schlagen ─────────────────────────────────────────────
    private static final double KICK_FORCE = 1.35;
    /**
     * Replaces, rather than adds to, the Y of the scaled look direction in onBallPunch, so every
     * kick leaves with the same upward speed whatever the player's pitch.
     */
    private static final double KICK_LIFT  = 0.38;

    // ── Wand-Bounce ───────────────────────────────────────────
    /** Dämpfung beim Wand-Abprall */
    private static final double WALL_BOUNCE_DAMPING = 0.75;
    /**
     * Multiplies the velocity component instead of giving a fixed distance: at vx 0.4 the X probe
     * sits 0.52 blocks ahead, so a faster ball looks further ahead.
     */
    private static final double WALL_CHECK_DISTANCE = 1.3;

    // ── Void Protection ───────────────────────────────────────
    private static final double VOID_THRESHOLD = -5.0;
    /**
     * Used only by the last fallback in isBallEntity, which claims matching armor stands within
     * this distance of the spawn.
     */
    private static final double CLEANUP_RADIUS = 5.0;

    // ── Timing ────────────────────────────────────────────────
    private static final long KICK_DRIBBLE_LOCK_MS = 300L;

    // ── Partikel ─────────────────────────────────────────────
    private static final double PARTICLE_SPEED_HIGH   = 0.85;
    /**
     * Compared with getVelocity().length() in blocks per tick: sonic boom above HIGH, crit above
     * MEDIUM, smoke from MIN up, and nothing below MIN.
     */
    private static final double PARTICLE_SPEED_MEDIUM = 0.45;
    private static final double PARTICLE_SPEED_MIN    = 0.05;

    // ── Goal ─────────────────────────────────────────────────
    private static final double CHECK_STEP = 0.10;

    /**
     * Frame colors per team in drawGoalFrame; DUST_GOAL_FLASH is the larger yellow dust of the
     * celebration waves.
     */
    private static final Particle.DustOptions DUST_TEAM1 =
            new Particle.DustOptions(Color.fromRGB(30, 120, 255), 1.2f);
    private static final Particle.DustOptions DUST_TEAM2 =
            new Particle.DustOptions(Color.fromRGB(255, 50, 50), 1.2f);
    private static final Particle.DustOptions DUST_GOAL_FLASH =
            new Particle.DustOptions(Color.YELLOW, 2.0f);
    /**
     * Upper bound on the gap between frame particles, since line() rounds the particle count up.
     */
    private static final double PARTICLE_STEP = 0.35;

    /**
     * In server ticks; at 20 ticks per second, the ball respawns 4 seconds after a goal.
     */
    private static final long GOAL_RESPAWN_DELAY  = 80L;
    /**
     * In milliseconds. It is tested before the sweep in the tick loop and again in scoreGoal, so a
     * second goal within 3 seconds is ignored.
     */
    private static final long GOAL_COOLDOWN_MS    = 3000L;

    // ── State ─────────────────────────────────────────────────
    private ArmorStand ball;
    /**
     * Null until set by command or read from config. While null, spawnBall does nothing and the
     * cleanup scans every loaded world instead of one.
     */
    private Location   spawnLocation;
    /**
     * Refreshed on spawn, kick, dribble and ball recovery; wall bounces do not refresh it. The
     * tick loop respawns the ball once this is older than ball.respawn_delay seconds.
     */
    private long       lastMoveTime;
    private long       lastGoalTime  = 0L;
    /**
     * Start of the dribble lock: handleDribbling ignores players for KICK_DRIBBLE_LOCK_MS after
     * this time.
     */
    private long       lastKickTime  = 0L;

    /**
     * Start point of the next goal sweep. While null, the tick loop does no goal detection at all.
     */
    private Location prevPos = null;

    /**
     * Keyed by goal name. Insertion order decides which goal wins when boxes overlap, because
     * checkPoint scores the first match.
     */
    private final Map<String, SoccerGoal> goals  = new LinkedHashMap<>();
    /**
     * Maps team number to goals scored; getScoreString shows only keys 1 and 2.
     */
    private final Map<Integer, Integer>   scores = new HashMap<>();
    /**
     * Pending corner selections per player UUID for /alnovo ball goal; both are cleared once that
     * player saves a goal.
     */
    private final Map<UUID, Location>     selPos1 = new HashMap<>();
    private final Map<UUID, Location>     selPos2 = new HashMap<>();

    @Override
    public String getName() { return "Soccer"; }

    /**
     * The spawn is loaded before the first cleanup, so removeAllOldBalls scans only the spawn
     * world when one is configured. Scores are not read from config, so every enable starts at
     * 0:0.
     */
    @Override
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this, AlnoVo.getInstance());
        loadConfigLocation();
        loadGoals();

        scores.put(1, 0);
        scores.put(2, 0);

        // Cleanup runs now, again at 40 ticks right before spawning, and once more at 100 ticks.
        // The last pass keeps the ball spawned at 40 ticks because cleanupWorld skips the current
        // ball's UUID.
        removeAllOldBalls();

        Bukkit.getScheduler().runTaskLater(AlnoVo.getInstance(), () -> {
            removeAllOldBalls();
            spawnBall();
        }, 40L);

        Bukkit.getScheduler().runTaskLater(AlnoVo.getInstance(), this::removeAllOldBalls, 100L);

        // ── Haupt-Physics-Loop: Jeden Tick ────────────────────
        Bukkit.getScheduler().runTaskTimer(AlnoVo.getInstance(), () -> {
            // With no ball (no spawn set, or removed by command), the whole tick does nothing,
            // including the idle respawn.
            if (ball == null || !ball.isValid()) return;

            // Every other ball entity within 50 blocks is removed each tick before the physics
            // steps; the validity check is repeated after this call.
            removeDuplicateBalls();
            if (ball == null || !ball.isValid()) return;

            Location currentPos = ball.getLocation().clone();
            // speed is taken before handleWallBounce mutates vel, so the particles follow the
            // pre-bounce speed. The prediction below uses the bounced values because it reads this
            // same Vector object.
            Vector   vel        = ball.getVelocity();
            double   speed      = vel.length();

            // 1) Wand-Bounce
            handleWallBounce(vel);

            // 2) Partikel
            handleParticles(speed);

            // 3) Dribbeln
            handleDribbling();

            // 4) Tor-Prüfung
            Location newPos = currentPos.clone().add(vel.clone().multiply(0.98));
            // newPos estimates the next-tick position from vel scaled by 0.98. The sweep runs from
            // the previous prediction to this one and is skipped during the goal cooldown or while
            // prevPos is null.
            if (!goals.isEmpty()
                    && System.currentTimeMillis() - lastGoalTime >= GOAL_COOLDOWN_MS
                    && prevPos != null) {
                checkSegment(prevPos, newPos, currentPos.getWorld());
            }
            // The predicted position is stored, not the real one, so the next sweep starts where
            // this tick expected the ball to be. Kicks, goals and respawns overwrite or clear this
            // value so no sweep spans a teleport; a value cleared by a goal stays cleared until the
            // next kick or respawn, so the ball resting in the goal does not score again.
            if (prevPos != null) prevPos = newPos.clone();

            // 5) Respawn
            long respawnDelayMs = AlnoVo.getInstance()
                    .getConfig().getLong("ball.respawn_delay", 60L) * 1000L;
            // respawn_delay is read from config every tick, in seconds with a default of 60, so 60
            // 000 ms without a kick, dribble or recovery triggers a respawn. Falling below Y -5
            // triggers it immediately.
            if (System.currentTimeMillis() - lastMoveTime > respawnDelayMs
                    || ball.getLocation().getY() < VOID_THRESHOLD) {
                respawnBall();
            }
        }, 1L, 1L);

        // ── Goal-Rahmen ───────────────────────────────────────
        Bukkit.getScheduler().runTaskTimer(AlnoVo.getInstance(),
                this::drawAllGoalParticles, 4L, 4L);
    }

    /**
     * Stops event handling and removes the live ball. Ball entities left elsewhere are caught by
     * the cleanup on the next enable.
     */
    @Override
    public void onDisable() {
        HandlerList.unregisterAll(this);
        if (ball != null && ball.isValid()) { ball.remove(); ball = null; }
    }

    // ── Tor-Prüfung ───────────────────────────────────────────

    private void checkSegment(Location from, Location to, World world) {
        // Samples the straight path between the two predictions so a fast ball cannot skip a thin
        // goal. Points are at most CHECK_STEP apart and both ends are included: a 0.25-block move
        // gives ceil(2.5) = 3 steps and 4 points about 0.083 apart.
        if (world == null) return;

        double dx = to.getX() - from.getX();
        double dy = to.getY() - from.getY();
        double dz = to.getZ() - from.getZ();
        double len = Math.sqrt(dx*dx + dy*dy + dz*dz);

        // A resting ball is tested at its single start point.
        if (len < 0.001) {
            checkPoint(from.getX(), from.getY(), from.getZ(), world);
            return;
        }

        int steps = Math.max(1, (int) Math.ceil(len / CHECK_STEP));
        double sx = dx / steps, sy = dy / steps, sz = dz / steps;

        // Stops at the first hit; by then scoreGoal has already run for that goal.
        for (int i = 0; i <= steps; i++)
            if (checkPoint(from.getX() + sx*i, from.getY() + sy*i, from.getZ() + sz*i, world))
                return;
    }

    /**
     * Each sample is tested at 0, 0.45 and 0.90 blocks above the ball's feet, so a box whose floor
     * sits above the feet still catches the ball. Goals are tried in map order at each height.
     */
    private boolean checkPoint(double x, double y, double z, World world) {
        for (double yOff : new double[]{0.0, 0.45, 0.90}) {
            Location check = new Location(world, x, y + yOff, z);
            for (SoccerGoal goal : goals.values()) {
                if (goal.contains(check)) {
                    scoreGoal(goal);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Repeats the cooldown test for any caller. The point then goes to goal.team, the team stored
     * on the box that was entered.
     */
    private void scoreGoal(SoccerGoal goal) {
        if (System.currentTimeMillis() - lastGoalTime < GOAL_COOLDOWN_MS) return;
        lastGoalTime = System.currentTimeMillis();
        // merge adds 1 to the team's count, starting it at 1 if the entry is missing.
        scores.merge(goal.team, 1, Integer::sum);

        String teamColor = goal.team == 1 ? "§9" : "§c";
        String teamName  = goal.team == 1 ? "Team Blau" : "Team Rot";

        // Zero velocity stops the ball where it entered the box until the delayed respawn replaces
        // it.
        if (ball != null && ball.isValid()) ball.setVelocity(new Vector(0, 0, 0));
        prevPos = null;

        // Title, chat line and sound go to every online player, not only those near the goal.
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendTitle(teamColor + "§lTOR!",
                    teamColor + teamName + " §8| §fStand: " + getScoreString(), 5, 50, 15);
            p.sendMessage("§8[§6Soccer§8] " + teamColor + "§lTOR! §r§7für "
                    + teamName + " §8| §fStand: " + getScoreString());
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
        }

        spawnGoalCelebration(goal);
        Bukkit.getScheduler().runTaskLater(AlnoVo.getInstance(),
                this::respawnBall, GOAL_RESPAWN_DELAY);
    }

    private void spawnGoalCelebration(SoccerGoal goal) {
        // Schedules six waves 7 ticks apart (ticks 0 to 35), each 0.25 blocks higher than the
        // last, so the dust and fireworks climb 1.25 blocks. The explosion particles stay at the
        // center every time.
        Location center = goal.getCenter();
        World world = center.getWorld();
        if (world == null) return;

        for (int wave = 0; wave < 6; wave++) {
            final double offsetY = wave * 0.25;
            Bukkit.getScheduler().runTaskLater(AlnoVo.getInstance(), () -> {
                Location wLoc = center.clone().add(0, offsetY, 0);
                world.spawnParticle(Particle.DUST, wLoc, 50, 1.2, 0.6, 1.2, 0, DUST_GOAL_FLASH);
                world.spawnParticle(Particle.FIREWORK, wLoc, 25, 1.0, 0.8, 1.0, 0.25);
                world.spawnParticle(Particle.EXPLOSION, center, 2, 0.4, 0.4, 0.4, 0.05);
            }, wave * 7L);
        }
    }

    // ── Dribbeln ──────────────────────────────────────────────

    private void handleDribbling() {
        if (ball == null || !ball.isValid()) return;
        // While the lock runs, a player still touching the ball cannot replace the kick velocity
        // with a weak dribble push.
        if (System.currentTimeMillis() - lastKickTime < KICK_DRIBBLE_LOCK_MS) return;

        // Each player in range sets the velocity in turn, so with several players the last one
        // iterated decides the push; velocities are not summed.
        for (Entity nearby : ball.getNearbyEntities(
                DRIBBLE_DETECTION_RADIUS, DRIBBLE_HEIGHT, DRIBBLE_DETECTION_RADIUS)) {
            if (!(nearby instanceof Player player)) continue;
            Vector dir = ball.getLocation().toVector()
                    .subtract(player.getLocation().toVector());
            // A player at exactly the ball's position gives a zero vector, which would normalize
            // to NaN, so that player is skipped.
            if (dir.lengthSquared() == 0) continue;
            // normalize runs before Y is replaced, so a player above or below the ball shortens
            // the horizontal part: a direction of (1, 1, 0) becomes about (0.71, 0.12, 0) before
            // scaling.
            dir.normalize().setY(DRIBBLE_LIFT);
            ball.setVelocity(dir.multiply(DRIBBLE_FORCE));
            lastMoveTime = System.currentTimeMillis();
        }
    }

    // ── Wand-Bounce ───────────────────────────────────────────

    /**
     * Prüft mit Block.getType() ob Blöcke voraus solide sind.
     * Bei einem soliden Block in X- bzw. Z-Richtung wird die jeweilige
     * Geschwindigkeitskomponente gedämpft umgekehrt.
     */
    private void handleWallBounce(Vector vel) {
        // Below 0.001, a horizontal speed under about 0.032 blocks per tick, no probe runs.
        double hSpeedSq = vel.getX()*vel.getX() + vel.getZ()*vel.getZ();
        if (hSpeedSq < 0.001) return;

        Location loc = ball.getLocation();

        // Prüfe Blöcke in Bewegungsrichtung (X UND Z separat)
        Block nx = loc.clone().add(vel.getX() * WALL_CHECK_DISTANCE, 0.5, 0).getBlock();
        Block nz = loc.clone().add(0, 0.5, vel.getZ() * WALL_CHECK_DISTANCE).getBlock();

        boolean bounced = false;

        // A solid block in both probes flips both components, as in a corner. Damping turns vx 0.8
        // into -0.6.
        if (nx.getType().isSolid()) {
            vel.setX(-vel.getX() * WALL_BOUNCE_DAMPING);
            bounced = true;
        }
        if (nz.getType().isSolid()) {
            vel.setZ(-vel.getZ() * WALL_BOUNCE_DAMPING);
            bounced = true;
        }

        // Written back only when a side flipped. handleDribbling runs after this in the same tick
        // and can still replace the result.
        if (bounced) {
            ball.setVelocity(vel);
            ball.getWorld().playSound(loc, Sound.BLOCK_WOOD_BREAK, 0.6f, 1.3f);
        }
    }

    // ── Partikel ─────────────────────────────────────────────

    private void handleParticles(double speed) {
        // The world check keeps a ball in an unloaded world from failing here.
        if (speed < PARTICLE_SPEED_MIN) return;
        Location loc = ball.getLocation().add(0, 0.2, 0);
        World w = loc.getWorld();
        if (w == null) return;

        if (speed > PARTICLE_SPEED_HIGH) {
            w.spawnParticle(Particle.SONIC_BOOM, loc, 1, 0, 0, 0, 0);
        } else if (speed > PARTICLE_SPEED_MEDIUM) {
            w.spawnParticle(Particle.CRIT, loc, 3, 0.1, 0.1, 0.1, 0.08);
        } else {
            w.spawnParticle(Particle.SMOKE, loc, 1, 0.05, 0, 0.05, 0.02);
        }
    }

    // ── Goal Partikel ─────────────────────────────────────────

    private void drawAllGoalParticles() {
        // Runs every 4 ticks from onEnable, and ten more times when /alnovo ball goal show is
        // used.
        for (SoccerGoal goal : goals.values()) drawGoalFrame(goal);
    }

    private void drawGoalFrame(SoccerGoal goal) {
        World world = goal.getWorld();
        if (world == null) return;
        // The two corners are sorted into min and max per axis. The twelve edges are then drawn:
        // four along X, four along Z and four vertical.
        Particle.DustOptions dust = goal.team == 1 ? DUST_TEAM1 : DUST_TEAM2;

        double x1 = Math.min(goal.pos1.getX(), goal.pos2.getX());
        double x2 = Math.max(goal.pos1.getX(), goal.pos2.getX());
        double y1 = Math.min(goal.pos1.getY(), goal.pos2.getY());
        double y2 = Math.max(goal.pos1.getY(), goal.pos2.getY());
        double z1 = Math.min(goal.pos1.getZ(), goal.pos2.getZ());
        double z2 = Math.max(goal.pos1.getZ(), goal.pos2.getZ());

        line(world, x1,y1,z1, x2,y1,z1, dust); line(world, x1,y1,z2, x2,y1,z2, dust);
        line(world, x1,y1,z1, x1,y1,z2, dust); line(world, x2,y1,z1, x2,y1,z2, dust);
        line(world, x1,y2,z1, x2,y2,z1, dust); line(world, x1,y2,z2, x2,y2,z2, dust);
        line(world, x1,y2,z1, x1,y2,z2, dust); line(world, x2,y2,z1, x2,y2,z2, dust);
        line(world, x1,y1,z1, x1,y2,z1, dust); line(world, x2,y1,z1, x2,y2,z1, dust);
        line(world, x1,y1,z2, x1,y2,z2, dust); line(world, x2,y1,z2, x2,y2,z2, dust);
    }

    private void line(World world, double ax,double ay,double az,
                      double bx,double by,double bz, Particle.DustOptions dust) {
        // Places steps+1 particles from a to b inclusive; a 2-block edge gives ceil(2/0.35) = 6
        // steps and 7 particles about 0.33 apart. The trailing true is spawnParticle's force flag.
        double dx=bx-ax, dy=by-ay, dz=bz-az;
        double len=Math.sqrt(dx*dx+dy*dy+dz*dz);
        // An edge shorter than 0.01 blocks draws nothing, which also avoids dividing by zero
        // steps.
        if (len<0.01) return;
        int steps=(int)Math.ceil(len/PARTICLE_STEP);
        dx/=steps; dy/=steps; dz/=steps;
        for (int i=0;i<=steps;i++)
            world.spawnParticle(Particle.DUST, ax+dx*i, ay+dy*i, az+dz*i, 1, 0,0,0,0, dust, true);
    }

    // ── Datenmodell ───────────────────────────────────────────

    private static class SoccerGoal {
        /**
         * Axis-aligned box between two corners plus the team it credits. The corners may come in
         * any order, since every test takes the min and max per axis.
         */
        final String   name;
        final Location pos1, pos2;
        final int      team;
        SoccerGoal(String name, Location pos1, Location pos2, int team) {
            this.name=name; this.pos1=pos1; this.pos2=pos2; this.team=team;
        }
        /**
         * Bounds are inclusive on all six faces. A location with no world, or in another world
         * than pos1, never matches.
         */
        boolean contains(Location loc) {
            if (loc.getWorld()==null || !loc.getWorld().equals(pos1.getWorld())) return false;
            return loc.getX()>=Math.min(pos1.getX(),pos2.getX()) && loc.getX()<=Math.max(pos1.getX(),pos2.getX())
                    && loc.getY()>=Math.min(pos1.getY(),pos2.getY()) && loc.getY()<=Math.max(pos1.getY(),pos2.getY())
                    && loc.getZ()>=Math.min(pos1.getZ(),pos2.getZ()) && loc.getZ()<=Math.max(pos1.getZ(),pos2.getZ());
        }
        /**
         * Midpoint of the two corners in pos1's world; used as the origin of the goal celebration.
         */
        Location getCenter() {
            return new Location(pos1.getWorld(),(pos1.getX()+pos2.getX())/2,(pos1.getY()+pos2.getY())/2,(pos1.getZ()+pos2.getZ())/2);
        }
        World getWorld() { return pos1.getWorld(); }
    }

    // ── Config ────────────────────────────────────────────────

    private void loadGoals() {
        // Rebuilds the map from ball.goals. An entry whose pos1 or pos2 fails to load is skipped
        // but stays in the config; team defaults to 1 when absent.
        goals.clear();
        FileConfiguration config = AlnoVo.getInstance().getConfig();
        ConfigurationSection section = config.getConfigurationSection("ball.goals");
        if (section == null) return;
        for (String name : section.getKeys(false)) {
            String path = "ball.goals." + name;
            Location pos1 = loadLoc(config, path+".pos1");
            Location pos2 = loadLoc(config, path+".pos2");
            if (pos1!=null && pos2!=null)
                goals.put(name, new SoccerGoal(name, pos1, pos2, config.getInt(path+".team",1)));
        }
        Bukkit.getLogger().info("[Soccer] " + goals.size() + " Tor(e) geladen.");
    }

    /**
     * Writes under the goal's name, so saving an existing name overwrites its corners and team,
     * then saves the file.
     */
    private void saveGoal(SoccerGoal g) {
        String path = "ball.goals." + g.name;
        FileConfiguration c = AlnoVo.getInstance().getConfig();
        saveLoc(c, path+".pos1", g.pos1); saveLoc(c, path+".pos2", g.pos2);
        c.set(path+".team", g.team);
        AlnoVo.getInstance().saveConfig();
    }

    private void deleteGoal(String name) {
        // Setting the section to null removes the whole entry, both corners and the team, before
        // writing the file.
        AlnoVo.getInstance().getConfig().set("ball.goals."+name, null);
        AlnoVo.getInstance().saveConfig();
    }

    private static void saveLoc(FileConfiguration c, String path, Location loc) {
        // Does nothing for a null location or one without a world, so that corner is not written.
        if (loc==null||loc.getWorld()==null) return;
        c.set(path+".world", loc.getWorld().getName());
        c.set(path+".x", loc.getX()); c.set(path+".y", loc.getY()); c.set(path+".z", loc.getZ());
    }

    private static Location loadLoc(FileConfiguration c, String path) {
        // Returns null when the world key is missing or the world is not loaded. Missing
        // coordinates read as 0.0 through getDouble's default.
        String wName = c.getString(path+".world"); if (wName==null) return null;
        World world = Bukkit.getWorld(wName);
        if (world==null) { Bukkit.getLogger().warning("[Soccer] Welt nicht gefunden: "+wName); return null; }
        return new Location(world, c.getDouble(path+".x"), c.getDouble(path+".y"), c.getDouble(path+".z"));
    }

    // ── Ball ──────────────────────────────────────────────────

    private void spawnBall() {
        // Does nothing without a usable spawn or while a live ball exists, so repeated calls still
        // leave a single ball.
        if (spawnLocation == null || spawnLocation.getWorld() == null) return;
        if (ball != null && ball.isValid()) return;

        ball = (ArmorStand) spawnLocation.getWorld()
                .spawnEntity(spawnLocation.clone(), EntityType.ARMOR_STAND);

        // ── Keine visuelle Darstellung ────────────────────────
        ball.setInvisible(true);
        // Gravity stays on so the server moves the ball from the velocities set in this class.
        // Invulnerability is off, and onBallPunch cancels the damage of every hit instead.
        ball.setGravity(true);
        ball.setBasePlate(false);
        ball.setSmall(true);
        ball.setInvulnerable(false);
        ball.setArms(false);
        ball.setCustomNameVisible(false);
        ball.setCustomName(BALL_NAME);
        // Persistent entities are saved with their chunk, so balls from earlier runs can reappear.
        // The cleanup routines find them by tag, name, head or position.
        ball.setPersistent(true);
        ball.addScoreboardTag(BALL_TAG);

        // The helmet is set only when equipment is available; without it the ball has no head.
        if (ball.getEquipment() != null)
            ball.getEquipment().setHelmet(getSoccerHead());

        // prevPos starts at the spawn so goal sweeps run from the first tick, and lastMoveTime
        // starts the idle timer.
        prevPos      = spawnLocation.clone();
        lastMoveTime = System.currentTimeMillis();
    }

    /**
     * Called from the tick loop, scoreGoal, onPlayerJoin and the commands. If the spawn is
     * missing, spawnBall returns early, leaving both ball and prevPos null.
     */
    public void respawnBall() {
        if (ball != null && ball.isValid()) { ball.remove(); ball = null; }
        removeAllOldBalls();
        prevPos = null;
        spawnBall();
    }

    /**
     * Each call builds a profile with a random UUID and BALL_NAME as its name, which the head
     * fallback in isBallEntity matches. If the URL does not parse, a warning is logged and the
     * head keeps the profile without a skin.
     */
    private ItemStack getSoccerHead() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta == null) return head;
        PlayerProfile profile = Bukkit.createPlayerProfile(UUID.randomUUID(), BALL_NAME);
        try {
            profile.getTextures().setSkin(new URL(TEXTURE_URL));
        } catch (MalformedURLException e) {
            Bukkit.getLogger().warning("[AlnoVo] Ungültige Ball-Textur URL!");
        }
        meta.setOwnerProfile(profile);
        head.setItemMeta(meta);
        return head;
    }

    // ── Aufräumen doppelter ArmorStands ─────────────────────
    private void removeDuplicateBalls() {
        // Scans a box with 50-block half-extents around the ball every tick. Ball entities farther
        // away are left to removeAllOldBalls.
        if (ball == null || !ball.isValid() || ball.getLocation().getWorld() == null) return;
        for (Entity e : ball.getLocation().getWorld().getNearbyEntities(ball.getLocation(), 50, 50, 50)) {
            if (e instanceof ArmorStand s) {
                if (isBallEntity(s) && !s.getUniqueId().equals(ball.getUniqueId())) {
                    s.remove();
                }
            }
        }
    }

    /**
     * With a spawn set, only its world is scanned; otherwise every loaded world is. A log line is
     * written only when something was removed.
     */
    private void removeAllOldBalls() {
        int removed = 0;
        if (spawnLocation != null && spawnLocation.getWorld() != null) {
            removed = cleanupWorld(spawnLocation.getWorld());
        } else {
            for (World w : Bukkit.getWorlds()) removed += cleanupWorld(w);
        }
        if (removed > 0)
            Bukkit.getLogger().info("[AlnoVo] " + removed + " alte Ball-Entities entfernt.");
    }

    private int cleanupWorld(World world) {
        int n = 0;
        // Keeps the current ball by UUID. With ball null, every match is removed.
        for (Entity e : world.getEntities()) {
            if (e instanceof ArmorStand s
                    && isBallEntity(s)
                    && (ball == null || !s.getUniqueId().equals(ball.getUniqueId()))) {
                s.remove(); n++;
            }
        }
        return n;
    }

    /**
     * Tests from the strongest marker to the weakest and returns at the first match. The last
     * fallback claims any small, invisible armor stand without a base plate that wears a player
     * head within 5 blocks of the spawn.
     */
    private boolean isBallEntity(ArmorStand s) {
        // Identifikation über Tag
        if (s.getScoreboardTags().contains(BALL_TAG)) return true;
        // Fallback: Name
        if (BALL_NAME.equals(s.getCustomName())) return true;
        // Fallback: Skull
        if (s.getEquipment() != null && s.getEquipment().getHelmet() != null) {
            // The profile name is compared only when the skull has an owner and a non-null
            // profile.
            ItemStack h = s.getEquipment().getHelmet();
            if (h.getType() == Material.PLAYER_HEAD && h.hasItemMeta()) {
                SkullMeta m = (SkullMeta) h.getItemMeta();
                if (m.hasOwner() && m.getOwnerProfile() != null
                        && BALL_NAME.equals(m.getOwnerProfile().getName())) return true;
            }
        }
        // Fallback: Position nah am Spawn + klein/invisible/kein basePlate
        if (spawnLocation != null && spawnLocation.getWorld() != null
                && s.getWorld().equals(spawnLocation.getWorld())
                && s.isSmall() && s.isInvisible() && !s.hasBasePlate()
                && s.getLocation().distance(spawnLocation) < CLEANUP_RADIUS
                && s.getEquipment() != null && s.getEquipment().getHelmet() != null
                && s.getEquipment().getHelmet().getType() == Material.PLAYER_HEAD)
            return true;
        return false;
    }

    // ── Events ────────────────────────────────────────────────

    @EventHandler
    public void onBallPunch(EntityDamageByEntityEvent event) {
        // Every damage to the ball is cancelled, so projectiles or mobs cannot destroy it. Only a
        // player damager kicks it.
        if (ball == null || !event.getEntity().equals(ball)) return;
        event.setCancelled(true);
        if (!(event.getDamager() instanceof Player p)) return;

        // The look direction is scaled to 1.35 and its Y then replaced by 0.38, so pitch shrinks
        // the horizontal part: about 1.35 when looking level, about 0.95 when looking 45° up.
        Vector dir = p.getLocation().getDirection().normalize();
        dir.multiply(KICK_FORCE).setY(KICK_LIFT);

        // prevPos setzen damit checkSegment nicht von alter Position startet
        prevPos      = ball.getLocation().clone();
        // Starts the dribble lock checked in handleDribbling.
        lastKickTime = System.currentTimeMillis();
        ball.setVelocity(dir);
        ball.getWorld().playSound(ball.getLocation(),
                Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 0.6f, 1.5f);

        lastMoveTime = System.currentTimeMillis();
    }

    @EventHandler
    public void onBallInteract(PlayerInteractAtEntityEvent event) {
        // Right-clicking an armor stand would otherwise let the player swap its equipment and take
        // the head.
        if (ball != null && event.getRightClicked().equals(ball))
            event.setCancelled(true);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // One second (20 ticks) after a join, re-syncs the ball field with the spawn world's
        // entities. A ball entity is adopted when the field is empty or dead, and a new ball is
        // spawned when none is found.
        Bukkit.getScheduler().runTaskLater(AlnoVo.getInstance(), () -> {
            if (spawnLocation == null || spawnLocation.getWorld() == null) return;
            boolean foundValid = false;
            for (Entity e : spawnLocation.getWorld().getEntities()) {
                if (!(e instanceof ArmorStand as) || !isBallEntity(as)) continue;
                if (ball != null && ball.isValid()
                        && as.getUniqueId().equals(ball.getUniqueId())) {
                    foundValid = true; continue;
                }
                // Once an entity has been adopted, ball is valid again, so further ball entities
                // found in the same scan are removed.
                if (ball != null && ball.isValid()) {
                    as.remove();
                } else {
                    ball = as;
                    prevPos = as.getLocation().clone();
                    lastMoveTime = System.currentTimeMillis();
                    foundValid = true;
                    Bukkit.getLogger().info("[Soccer] Ball-Referenz nach Join wiederhergestellt.");
                }
            }
            // This also brings back a ball taken away by cmdRemove, because the spawn world then
            // holds no ball entity.
            if (!foundValid) { respawnBall(); Bukkit.getLogger().info("[Soccer] Ball nach Join neu gespawnt."); }
        }, 20L);
    }

    // ── Commands ──────────────────────────────────────────────

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players with alnovo.admin can use these commands. Returning false for a
        // malformed call makes the server print the usage.
        if (!(sender instanceof Player p)) { sender.sendMessage("§cNur Spieler."); return true; }
        if (!p.hasPermission("alnovo.admin")) { p.sendMessage("§cKeine Berechtigung!"); return true; }
        // args[0] must be "ball" and a subcommand must follow. An unknown subcommand shows the
        // help rather than the usage.
        if (args.length<2 || !args[0].equalsIgnoreCase("ball")) return false;
        switch (args[1].toLowerCase()) {
            case "setspawn" -> cmdSetSpawn(p);
            case "respawn"  -> { respawnBall(); p.sendMessage("§8[§6Soccer§8] §eBall neu gespawnt."); }
            case "remove"   -> cmdRemove(p);
            case "goal"     -> cmdGoal(p, args);
            case "score"    -> cmdScore(p, args);
            default         -> sendHelp(p);
        }
        return true;
    }

    private void cmdSetSpawn(Player p) {
        // The full location is kept in memory, but only world and x/y/z go to the config, so yaw
        // and pitch are lost after the next loadConfigLocation.
        spawnLocation = p.getLocation();
        FileConfiguration c = AlnoVo.getInstance().getConfig();
        c.set("ball.spawn.world", spawnLocation.getWorld().getName());
        c.set("ball.spawn.x", spawnLocation.getX());
        c.set("ball.spawn.y", spawnLocation.getY());
        c.set("ball.spawn.z", spawnLocation.getZ());
        AlnoVo.getInstance().saveConfig();
        respawnBall();
        p.sendMessage("§8[§6Soccer§8] §aBall-Spawn gesetzt und Ball respawnt!");
    }

    private void cmdRemove(Player p) {
        // Afterwards the tick loop idles because ball is null. The ball returns with respawn,
        // setspawn or the next player join.
        if (ball!=null){ball.remove();ball=null;}
        removeAllOldBalls();
        p.sendMessage("§8[§6Soccer§8] §cBall entfernt.");
    }

    private void cmdGoal(Player p, String[] args) {
        // args[2] selects the action. Corners are the player's standing positions as doubles, held
        // per UUID until save.
        if (args.length<3){sendGoalHelp(p);return;}
        switch (args[2].toLowerCase()) {
            case "pos1" -> { selPos1.put(p.getUniqueId(),p.getLocation().clone()); p.sendMessage("§8[§6Soccer§8] §aPos1 §7gesetzt bei §e"+fmt(p.getLocation())); p.sendMessage("§8[§6Soccer§8] §7Zur gegenüberliegenden Ecke und §e/alnovo ball goal pos2§7 eingeben."); }
            case "pos2" -> { selPos2.put(p.getUniqueId(),p.getLocation().clone()); p.sendMessage("§8[§6Soccer§8] §aPos2 §7gesetzt bei §e"+fmt(p.getLocation())); p.sendMessage("§8[§6Soccer§8] §7Speichern mit §e/alnovo ball goal save <n> <1|2>§7."); }
            case "save" -> {
                // Needs the name at args[3] and the team at args[4]. An existing goal with the
                // same name is replaced in memory and in the config.
                if (args.length<5){p.sendMessage("§cVerwendung: /alnovo ball goal save <n> <1|2>");return;}
                Location p1=selPos1.get(p.getUniqueId()),p2=selPos2.get(p.getUniqueId());
                if(p1==null||p2==null){p.sendMessage("§cZuerst pos1 und pos2 setzen!");return;}
                int team; try{team=Integer.parseInt(args[4]);}catch(NumberFormatException e){p.sendMessage("§cTeam muss 1 oder 2 sein!");return;}
                if(team!=1&&team!=2){p.sendMessage("§cTeam muss 1 §9(Blau)§c oder 2 §c(Rot) sein!");return;}
                String name=args[3]; SoccerGoal goal=new SoccerGoal(name,p1,p2,team);
                // The selection is cleared, so the next goal needs fresh pos1 and pos2.
                goals.put(name,goal); saveGoal(goal); selPos1.remove(p.getUniqueId()); selPos2.remove(p.getUniqueId());
                p.sendMessage("§8[§6Soccer§8] §aTor §e"+name+" §afür "+(team==1?"§9":"§c")+"Team "+team+" §aerstellt!");
                p.sendMessage("§8[§6Soccer§8] §7Nutze §e/alnovo ball goal show §7um die Box zu sehen.");
                drawGoalFrame(goal);
            }
            case "delete" -> {
                if(args.length<4){p.sendMessage("§cVerwendung: /alnovo ball goal delete <n>");return;}
                // The not-found reply lists the names still registered.
                String name=args[3]; if(goals.remove(name)!=null){deleteGoal(name);p.sendMessage("§8[§6Soccer§8] §cTor §e"+name+" §cgelöscht.");}
                else p.sendMessage("§cTor '"+name+"' nicht gefunden. Tore: "+String.join(", ",goals.keySet()));
            }
            case "list" -> {
                if(goals.isEmpty()){p.sendMessage("§8[§6Soccer§8] §7Keine Tore gesetzt.");return;}
                p.sendMessage("§8[§6Soccer§8] §6Registrierte Tore §8("+goals.size()+")§6:");
                goals.forEach((name,g)->p.sendMessage("§8 » §e"+name+" §8— "+(g.team==1?"§9Blau":"§cRot")+" §8| §7"+fmt(g.pos1)+" §8→ §7"+fmt(g.pos2)));
            }
            case "show" -> {
                // Ten extra draws 4 ticks apart, covering ticks 0 to 36, on top of the regular
                // timer.
                for(int i=0;i<10;i++){Bukkit.getScheduler().runTaskLater(AlnoVo.getInstance(),this::drawAllGoalParticles,i*4);}
                p.sendMessage("§8[§6Soccer§8] §aTore werden für ~2 Sekunden angezeigt.");
            }
            case "debug" -> {
                // Tests the ball's current location at the same three heights as checkPoint,
                // without the sweep or cooldown. It also shows prevPos to tell whether goal
                // detection is armed.
                if(ball==null||!ball.isValid()){p.sendMessage("§8[§6Soccer§8] §cKein Ball.");return;}
                Location bl=ball.getLocation();
                Vector bv=ball.getVelocity();
                p.sendMessage("§8[§6Soccer§8] §6Ball getLocation(): §f"+fmtFull(bl));
                p.sendMessage("§8[§6Soccer§8] §6Ball getVelocity(): §f"+fmtVec(bv)+" §7(speed="+String.format("%.4f",bv.length())+")");
                p.sendMessage("§8[§6Soccer§8] §6prevPos: §f"+(prevPos!=null?fmtFull(prevPos):"null"));
                if(!goals.isEmpty()){
                    p.sendMessage("§8[§6Soccer§8] §7Direkter Punkt-Check:");
                    for(SoccerGoal g:goals.values()){
                        boolean h0=g.contains(bl.clone());
                        boolean h1=g.contains(bl.clone().add(0,0.45,0));
                        boolean h2=g.contains(bl.clone().add(0,0.90,0));
                        p.sendMessage("  §e"+g.name+" §7Fuß="+fmtBool(h0)+" Mitte="+fmtBool(h1)+" Kopf="+fmtBool(h2));
                    }
                }
            }
            default -> sendGoalHelp(p);
        }
    }

    private void cmdScore(Player p, String[] args) {
        // "reset" zeroes both teams and notifies everyone; a missing or other argument only shows
        // the score to the sender.
        if (args.length>=3 && args[2].equalsIgnoreCase("reset")) {
            scores.put(1, 0);
            scores.put(2, 0);
            for (Player pl : Bukkit.getOnlinePlayers()) {
                pl.sendMessage("§8[§6Soccer§8] §eStand wurde zurückgesetzt! §8| §fNeuer Stand: " + getScoreString());
                pl.sendTitle("§eStand zurückgesetzt!", "§90 §8: §c0", 5, 40, 10);
                pl.playSound(pl.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.2f);
            }
            Bukkit.getLogger().info("[Soccer] Stand von " + p.getName() + " zurückgesetzt.");
        } else {
            p.sendMessage("§8[§6Soccer§8] §6Aktueller Stand: §f" + getScoreString());
            p.sendMessage("§8[§6Soccer§8] §7Reset: §e/alnovo ball score reset");
        }
    }

    private String getScoreString() {
        // A missing entry is shown as 0.
        return "§9"+scores.getOrDefault(1,0)+" §8: §c"+scores.getOrDefault(2,0);
    }

    /**
     * Rounds to whole numbers, so x 12.6 prints as 13.
     */
    private static String fmt(Location l){return String.format("%.0f/%.0f/%.0f",l.getX(),l.getY(),l.getZ());}
    private static String fmtFull(Location l){return String.format("%.3f/%.3f/%.3f",l.getX(),l.getY(),l.getZ());}
    private static String fmtVec(Vector v){return String.format("%.3f/%.3f/%.3f",v.getX(),v.getY(),v.getZ());}
    private static String fmtBool(boolean b){return b?"§atrue §r":"§cfalse §r";}

    private void loadConfigLocation() {
        FileConfiguration c = AlnoVo.getInstance().getConfig();
        // Without ball.spawn.world, the spawn stays null and no ball spawns until setspawn. An
        // unknown world logs a warning and also leaves it null.
        if (!c.contains("ball.spawn.world")) return;
        String wName = c.getString("ball.spawn.world"); World world = Bukkit.getWorld(wName);
        if (world==null){Bukkit.getLogger().warning("[Soccer] Spawn-Welt '"+wName+"' nicht gefunden!");return;}
        spawnLocation = new Location(world, c.getDouble("ball.spawn.x"), c.getDouble("ball.spawn.y"), c.getDouble("ball.spawn.z"));
    }

    /**
     * Shows the top-level subcommands; onCommand sends unknown subcommands here.
     */
    private void sendHelp(Player p) {
        p.sendMessage("\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u00a7r \u00a76\u00a7lSoccer \u00a7r\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        p.sendMessage("§e/alnovo ball setspawn        §7Ball-Spawn setzen");
        p.sendMessage("§e/alnovo ball respawn         §7Ball neu spawnen");
        p.sendMessage("§e/alnovo ball remove          §7Ball entfernen");
        p.sendMessage("§e/alnovo ball goal ...        §7Tore verwalten");
        p.sendMessage("§e/alnovo ball score           §7Stand anzeigen");
        p.sendMessage("§e/alnovo ball score reset     §7Stand zurücksetzen");
        p.sendMessage("\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
    }

    /**
     * Shown by cmdGoal when the action is missing or unknown.
     */
    private void sendGoalHelp(Player p) {
        p.sendMessage("\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u00a7r \u00a76\u00a7lTore einrichten \u00a7r\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        p.sendMessage("§71. §7Stehe in eine Ecke des Tors:"); p.sendMessage("   §e/alnovo ball goal pos1");
        p.sendMessage("§72. §7Zur gegenüberliegenden Ecke gehen:"); p.sendMessage("   §e/alnovo ball goal pos2");
        p.sendMessage("§73. §7Speichern §8(Team 1=§9Blau§8, 2=§cRot§8)§7:"); p.sendMessage("   §e/alnovo ball goal save <n> <1|2>");
        p.sendMessage("§e/alnovo ball goal delete <n>  §7Tor löschen");
        p.sendMessage("§e/alnovo ball goal list            §7Alle Tore");
        p.sendMessage("§e/alnovo ball goal show            §7Tore anzeigen");
        p.sendMessage("§e/alnovo ball goal debug           §7Ball-Position debuggen");
        p.sendMessage("\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
    }
}
