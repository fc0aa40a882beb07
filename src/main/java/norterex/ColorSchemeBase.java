package norterex;

// SHELL p32 (being written)
public class ColorSchemeBase {
}
