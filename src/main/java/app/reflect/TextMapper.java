package app.reflect;

/**
 * Subclasses define how text is transformed using the given character.
 */
public abstract class TextMapper {
 public abstract String mapText(String text, char ch);
}
