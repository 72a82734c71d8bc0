package ixvenix;

/**
 * The type of the handler that CommitContentWrapper holds; ContentCommitHandler is the one it
 * calls.
 */
public interface ContentCommitCallback {
}
