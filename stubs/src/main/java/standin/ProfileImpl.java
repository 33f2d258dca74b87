// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.net.URL;
import java.util.Objects;
import java.util.UUID;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class ProfileImpl implements PlayerProfile {
	private final UUID id;
	private final String name;
	private Textures textures = new Textures();

	ProfileImpl(UUID id, String name) {
		if (id == null && (name == null || name.isBlank())) throw new IllegalArgumentException("Name and ID cannot both be blank");
		this.id = id;
		this.name = name;
	}

	@Override public UUID getUniqueId() { return id; }
	@Override public String getName() { return name; }
	@Override public PlayerTextures getTextures() { return textures; }
	@Override public boolean equals(Object o) {
		return o instanceof ProfileImpl p && Objects.equals(p.id, id) && Objects.equals(p.name, name) && Objects.equals(String.valueOf(p.textures.skin), String.valueOf(textures.skin));
	}
	@Override public int hashCode() { return Objects.hash(id, name); }

	static class Textures implements PlayerTextures {
		URL skin;
		@Override public void setSkin(URL u) { skin = u; }
		@Override public boolean isEmpty() { return skin == null; }
	}
}
