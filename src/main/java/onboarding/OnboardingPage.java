package onboarding;

/**
 * One intro page: its title, text and picture.
 */
public class OnboardingPage {

    public final String title;
    public final String description;
    public final int image;

    public OnboardingPage(String title, String description, int image) {
        this.title = title;
        this.description = description;
        this.image = image;
    }
}
