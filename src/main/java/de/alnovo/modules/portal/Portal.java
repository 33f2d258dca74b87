/*
 * Mutable holder for one portal's settings. Name and type are fixed at construction, while the
 * corners, destination, particle and return spawn are set later, so the Location and destination
 * fields stay null until their setters run.
 */
package de.alnovo.modules.portal;

import org.bukkit.Location;
import org.bukkit.Particle;

public class Portal {
    private final String name;
    private final String type; // SERVER or WORLD
    /**
     * The two corners are stored as given; nothing here orders them or checks that they share a
     * world.
     */
    private Location pos1;
    private Location pos2;
    private String destination;
    private Particle particle;
    private Location returnSpawn; // Spawn-Punkt für Rückkehr

    public Portal(String name, String type) {
        this.name = name;
        this.type = type;
        // Every new portal starts with the PORTAL particle until setParticle replaces it.
        this.particle = Particle.PORTAL; // Default Particle
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Location getPos1() {
        return pos1;
    }

    public void setPos1(Location pos1) {
        this.pos1 = pos1;
    }

    public Location getPos2() {
        return pos2;
    }

    public void setPos2(Location pos2) {
        this.pos2 = pos2;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public Particle getParticle() {
        return particle;
    }

    public void setParticle(Particle particle) {
        this.particle = particle;
    }

    public Location getReturnSpawn() {
        return returnSpawn;
    }

    public void setReturnSpawn(Location returnSpawn) {
        this.returnSpawn = returnSpawn;
    }
}
