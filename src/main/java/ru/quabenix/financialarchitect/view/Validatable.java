package ru.quabenix.financialarchitect.view;

/**
 * Интерфейс, который используется для определения представлений
 * (views), которые можно проверить на валидность.
 */
public interface Validatable {
	/**
	 * Проверка представления на валидность
	 *
	 * @return если true, то валиден
	 */
	boolean isValid();
}
