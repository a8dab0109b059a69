/** One particle of an Effect: position, velocity and age; Effect moves and ends it. */
public class Particle {
    public int x, y, dx, dy, age, life;
    public boolean dead;

    public Particle(int x, int y, int dx, int dy, int life) {
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.life = life;
    }
}
