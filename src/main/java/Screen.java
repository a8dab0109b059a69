/** The scene object that GameCanvas keeps a reference to while a story or intro runs; it holds no state of its own. */
public class Screen {
}
