package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * Модель транзакции
 */
public final class Transaction implements Serializable {

    /**
     * Тип операции над средствами счета
     */
    public enum Type {
        @SerializedName("debit")
        DEBIT,
        @SerializedName("credit")
        CREDIT
    }

    /**
     * Snake_case field names match the JSON keys directly.
     */
    private int id;
    // стоимость в виде строки
    private String cost;
    // Время создания операции, в секундах
    private long created_ut;
    // Вид платежа
    private PaymentMethod payment_method;
    // Наименование транзакции
    private String title;
    // тип операции
    private Type transaction_type;

    /**
     * Возвращает идентификатор транзакции
     */
    public int getId() {
        return id;
    }

    /**
     * Возвращает стоимость операции в человеко-читаемом виде
     */
    public String getCost() {
        return cost;
    }


    /**
     * Возвращает вид платежа
     */
    public PaymentMethod getPaymentMethod() {
        // Read from the "payment_method" key. It is null when absent.
        return payment_method;
    }

    /**
     * Возвращает тип операции
     */
    public Type getType() {
        // Null when absent or when the value is neither "debit" nor "credit".
        return transaction_type;
    }

    /**
     * Возвращает наименование транзакции
     */
    public String getTitle() {
        return title;
    }

    /**
     * Возвращает время создания транзакции в милисекундах
     */
    public long getCreatedTimeMs() {
        // created_ut is in seconds, e.g. 60 gives 60000 ms. It is 0 when absent.
        return TimeUnit.SECONDS.toMillis(created_ut);
    }

}
