package com.bradezo.gamespack.math_expression;

/**
 * What MathExpressionActivity shows: the mode buttons or a game.
 */
public enum GameScreen {
    Home, Game
}
