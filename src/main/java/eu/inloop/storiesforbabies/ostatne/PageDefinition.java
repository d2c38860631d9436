package eu.inloop.storiesforbabies.ostatne;

import java.io.Serializable;

/**
 * Jedna strana story: obrazok a zvuk (-1 ak nie su), layout strany a text (null ak nie je).
 */
public class PageDefinition implements Serializable {
	/**
	 * Serializable because PageFragment receives it through its arguments Bundle; new fields must
	 * be serializable too.
	 */
	private static final long serialVersionUID = 1L;

	public final int image;
	public final int sound;
	public final int layout;
	public final String text;

	public PageDefinition(final int image, final int sound, final int layout, final String text) {
		this.image = image;
		this.sound = sound;
		this.layout = layout;
		this.text = text;
	}
}
