/*
 * Stand-in for the recognition engine's shape kinds. This stand-in's recognizer finds lines,
 * triangles, rectangles, squares, quadrilaterals, pentagons, hexagons, circles and ellipses.
 */
package com.samsung.recognitionengine;

/**
 * ShapeInfo strips the ShapeType_ prefix from these names and treats all but Unknown, Line, Angle
 * and Arc as closed.
 */
public enum ShapeType {
    ShapeType_Unknown, ShapeType_Square, ShapeType_Rect, ShapeType_Circle, ShapeType_Ellipse,
    ShapeType_Triangle, ShapeType_Triangle_Equilateral, ShapeType_Triangle_Isosceles,
    ShapeType_Triangle_RightAngled, ShapeType_Triangle_RightAngled_Isosceles, ShapeType_Parallelogram,
    ShapeType_Trapezium, ShapeType_Isosceles_Trapezium, ShapeType_RightAngled_Trapezium,
    ShapeType_Pentagon, ShapeType_Pentagon_Equilateral, ShapeType_Hexagon, ShapeType_Elongated_Hexagon,
    ShapeType_Heptagon, ShapeType_Cross, ShapeType_Heart, ShapeType_Diamond, ShapeType_LeftArrow,
    ShapeType_LeftRightArrow, ShapeType_LeftSquareBracket, ShapeType_RightSquareBracket, ShapeType_Moon,
    ShapeType_Chevron, ShapeType_LShape, ShapeType_ConcaveArrow, ShapeType_Pie, ShapeType_SandGlass,
    ShapeType_ConcaveFlag, ShapeType_Star4, ShapeType_Star5, ShapeType_Star6, ShapeType_Hexagram,
    ShapeType_Pentagram, ShapeType_FlowchartTerminator, ShapeType_Quadrilateral, ShapeType_Angle,
    ShapeType_Arc, ShapeType_Line
}
