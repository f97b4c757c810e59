package billing;

/**
 * The user's plan: FREE unless a verified subscription is owned.
 */
public enum PlanType {
    FREE,
    PAID
}
